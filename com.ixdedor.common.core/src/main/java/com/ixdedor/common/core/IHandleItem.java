package com.ixdedor.common.core;

/**
 * An item that can be addressed on the server through its item handle.
 */
public interface IHandleItem extends IItem {

	/**
	 * @return the handle (location) of this item
	 */
	IItemHandle getItemHandle();
}
