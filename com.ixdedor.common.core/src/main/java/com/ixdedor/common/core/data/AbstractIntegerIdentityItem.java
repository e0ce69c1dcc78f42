/*
 * Base of the integer-keyed model items: the id maps to the JSON property "id", while the type and
 * identifier are derived and left out of the JSON.
 */
package com.ixdedor.common.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.data.support.ItemRegistry;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * An item identified by an integer id (0 = not yet stored on the server). Its item type is the
 * ITEM_TYPE of its class or of the nearest superclass that declares one.
 */
public abstract class AbstractIntegerIdentityItem implements IItem {

	private int id;

	@JsonProperty("id")
	public int getID() {
		return id;
	}

	@JsonProperty("id")
	public void setID(int id) {
		this.id = id;
	}

	@JsonIgnore
	public ItemType<? extends IItem> getItemType() {
		// The type is looked up on each call by the runtime class, so subclasses get their own
		// type without overriding.
		return ItemRegistry.INSTANCE.getItemType(getClass());
	}

	/**
	 * @return the id as a string
	 */
	@JsonIgnore
	public String getUniqueIdentifier() {
		return String.valueOf(id);
	}
}
