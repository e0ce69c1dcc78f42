/*
 * Combines the integer id and item type with a stored parent handle to form the item's full
 * handle.
 */
package com.ixdedor.common.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IItemHandle;

/**
 * An integer identity item that has a handle: the handle of its parent followed by its own item
 * type URI and id (<code>service/1</code> + <code>product/12</code>). The parent handle travels in
 * the JSON as "parentHandle"; the item handle itself is computed and not written.
 */
public abstract class AbstractIntegerIdentityHandleItem extends AbstractIntegerIdentityItem implements IHandleItem {

	private IItemHandle parentHandle;

	public IItemHandle getParentHandle() {
		return parentHandle;
	}

	public void setParentHandle(IItemHandle parentHandle) {
		this.parentHandle = parentHandle;
	}

	@JsonIgnore
	public IItemHandle getItemHandle() {
		// The handle is built anew on every call from the current type and id, so an item not yet
		// stored gets identifier 0, e.g. product/0.
		ItemHandle own = new ItemHandle(getItemType(), String.valueOf(getID()));
		// Without a parent, the handle is just the item's own pair, e.g. service/1.
		return parentHandle == null ? own : parentHandle.append(own);
	}
}
