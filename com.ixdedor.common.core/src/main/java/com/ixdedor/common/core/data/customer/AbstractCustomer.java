/*
 * Base for customer beans that holds only the string ID and derives the item type, unique
 * identifier and handle from it. Jackson reads and writes just "id". The derived getters are
 * JsonIgnore'd, so they are neither written out nor expected on input. Every subclass shares the
 * one "customer" item type.
 */
package com.ixdedor.common.core.data.customer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A customer (studio account) identified by its customer ID. Its handle is
 * <code>customer/{ID}</code>; callers append it to a service handle to address the service's
 * customer.
 */
public abstract class AbstractCustomer implements IHandleItem {

	/**
	 * Shared by all subclasses, so a BasicCustomer and a Customer give handles of the same item
	 * type.
	 */
	public static final ItemType<AbstractCustomer> ITEM_TYPE = new ItemType<AbstractCustomer>(AbstractCustomer.class, "customer");

	private String id;

	@JsonProperty("id")
	public String getID() {
		return id;
	}

	@JsonProperty("id")
	public void setID(String id) {
		this.id = id;
	}

	/**
	 * Returns the type constant rather than a per-subclass type, so subclasses are not told apart
	 * by item type.
	 */
	@JsonIgnore
	public ItemType<? extends IItem> getItemType() {
		return ITEM_TYPE;
	}

	@JsonIgnore
	public String getUniqueIdentifier() {
		return id;
	}

	@JsonIgnore
	public IItemHandle getItemHandle() {
		// Builds a new handle on every call from the current id. If the id is null, the handle
		// carries null.
		return new ItemHandle(ITEM_TYPE, id);
	}
}
