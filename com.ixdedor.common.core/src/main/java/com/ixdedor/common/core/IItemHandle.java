package com.ixdedor.common.core;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.support.ItemType;
import com.ixdedor.common.io.core.ItemHandleJson;

/**
 * A hierarchical REST handle: a location made of item type URIs each followed by an identifier,
 * e.g. <code>service/1/product/12</code>. A location ending with a type URI names the list of
 * those items (<code>service/1/catalog</code>). On the wire a handle travels as its location
 * string.
 */
@JsonSerialize(using = ItemHandleJson.Serializer.class)
@JsonDeserialize(using = ItemHandleJson.Deserializer.class)
public interface IItemHandle {

	/**
	 * @return the location of the item, relative to the server base unless it is a full URL
	 */
	String getLocation();

	/**
	 * @return the identifier of the addressed item (last segment), null for a list handle
	 */
	String getIdentifier();

	/**
	 * @return the identifier that follows the given item type URI, or null
	 */
	String getIdentifierForURI(String itemTypeURI);

	/**
	 * @return the handle up to and including the identifier that follows the given type URI,
	 *         or null if the type is not part of this handle
	 */
	IItemHandle getHandleUpTo(String itemTypeURI);

	/**
	 * @return whether the given item type URI is part of this handle
	 */
	boolean containsURI(String itemTypeURI);

	/**
	 * @return the type of the addressed item(s), null if the type URI is not registered
	 */
	ItemType<?> getItemType();

	/**
	 * @return a new handle: this location followed by the location of the given handle
	 */
	IItemHandle append(IItemHandle handle);

	/**
	 * @return true if the location is relative to the catalog (internal) server
	 */
	boolean isInternalServer();
}
