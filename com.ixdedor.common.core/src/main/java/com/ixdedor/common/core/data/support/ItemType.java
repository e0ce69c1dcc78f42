/*
 * Pairs an item class with the URI segment that names it. The pair becomes findable both ways as
 * soon as it is built.
 */
package com.ixdedor.common.core.data.support;

import com.ixdedor.common.core.IItem;

/**
 * The type of an item: its class and the URI segment that names it in item handles (e.g.
 * "product" in <code>service/1/product/12</code>). Every item class holds one as
 * <code>public static final ItemType&lt;X&gt; ITEM_TYPE</code>; creating it registers it with the
 * {@link ItemRegistry}.
 */
public class ItemType<T extends IItem> {

	private final Class<T> itemClass;
	private final String itemTypeURI;

	public ItemType(Class<T> itemClass, String itemTypeURI) {
		this.itemClass = itemClass;
		this.itemTypeURI = itemTypeURI;
		// Registering from the constructor is why initialising an item class is enough for the
		// registry to find its type.
		ItemRegistry.INSTANCE.register(this);
	}

	public Class<T> getItemClass() {
		return itemClass;
	}

	public String getItemTypeURI() {
		return itemTypeURI;
	}

	@Override
	public String toString() {
		return itemTypeURI;
	}
}
