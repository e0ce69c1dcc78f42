package com.ixdedor.common.core;

import com.ixdedor.common.core.data.support.ItemType;

/**
 * Any item of the model: it knows its item type and an identifier that is unique among the items
 * of that type.
 */
public interface IItem {

	/**
	 * @return the type of this item; its URI is the path segment used in item handles
	 */
	ItemType<? extends IItem> getItemType();

	/**
	 * @return an identifier that is unique among items of the same type
	 */
	String getUniqueIdentifier();
}
