/*
 * Turns item handles into loaded objects for the context-loader interface, picking a source by the
 * requested class and the handle's item type. Services come from the services manager and options
 * from the given service's option groups. Products and gallery orders are read from JSON server
 * responses at the base URI plus the handle. Products and options go into one static cache keyed
 * by handle location, shared by every instance.
 */
package com.ixdedor.client.common.core.data;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.ServiceLevelOptionGroup;
import com.ixdedor.common.core.data.order.GalleryOrder;
import com.ixdedor.common.core.data.support.IContextLoader;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.LinkingUtil;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @Summary Implementation of the context loader for server based data loading.
 * 
 * 
 */
public abstract class ServerContextLoader implements IContextLoader {
	/**
	 * Prefix put before each handle when building request URLs; also passed to IOData for
	 * deserialization.
	 */
	String baseURI;
	/**
	 * Static, so all loader instances share this map; entries are keyed by handle location only,
	 * not by class.
	 */
	static HashMap<String, Object> cache = new HashMap<String, Object>();

	/**
	 * Summary: Creates a loader that resolves handles against the given base
	 * URI.
	 * 
	 * @param URI
	 */
	public ServerContextLoader(String URI) {
		this.baseURI = URI;

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getLoadedContext(Class<T> contextClass, Service service,
			IItemHandle handle) throws StatusException {

		// A hit is returned before the class and item-type checks, so any class asking for a
		// cached location gets the stored object. A stored null from a failed product or option
		// lookup reads as a miss, so that lookup runs again.
		Object object = cache.get(handle.getLocation());
		if (object != null) {
			return (T) object;
		}

		// Both the requested class and the handle's item type must match a branch; a mismatch in
		// either falls through to null.
		if (contextClass == Service.class
				&& handle.getItemType() == Service.ITEM_TYPE) {
			// Services are not cached here; the handle identifier is converted to an integer
			// service ID.
			return (T) ServicesManager.getServiceManager().getService(
					Utils.convertToInteger(handle.getIdentifier()));

		} else if (contextClass == Product.class
				&& handle.getItemType() == Product.ITEM_TYPE) {
			T o = (T) getProduct(service, handle);
			cache.put(handle.getLocation(), o);
			return o;
		} else if (contextClass == Option.class
				&& handle.getItemType() == Option.ITEM_TYPE) {
			T o = (T) getOption(service, handle);
			cache.put(handle.getLocation(), o);
			return o;
		} else if (contextClass == GalleryOrder.class
				&& handle.getItemType() == GalleryOrder.ITEM_TYPE) {

			// Gallery orders are reloaded on every call and never stored in the cache.
			T o = (T) getGalleryOrder(handle);
			return o;

		}

		// we failed, return null
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixdedor.common.core.data.support.IContextLoader#
	 * getLoadedContext(java.lang.Class, java.lang.String,
	 * com.ixdedor.common.core.IItemHandle)
	 */
	@Override
	public <T> T getLoadedContext(Class<T> contextClass, String customerID,
			IItemHandle handle) throws StatusException {

		// NOT IMPLEMENTED
		return null;
	}

	/**
	 * Summary: Loads a gallery order from server
	 * 
	 * @param handle
	 * @return
	 * @throws StatusException
	 */
	private GalleryOrder getGalleryOrder(IItemHandle handle)
			throws StatusException {

		IQRestHttpResponse galleryOrdeResponse = ServerUtils
				.doServerGetExtendedNested(baseURI + handle);
		ItemSerializerDeserializer serializerDeserializer = ItemSerializerDeserializerRegistry.INSTANCE
				.getSerializerDeserializer("json");

		IOData data = new IOData(new StringReader(
				galleryOrdeResponse.getResponse()), new StringWriter(), baseURI);

		try {
			GalleryOrder galleryOrder = (GalleryOrder) serializerDeserializer.deserialize(
					data, GalleryOrder.class, galleryOrdeResponse.getResponse());
			// The customer ID comes from the handle, not from the response body.
			galleryOrder
					.setCustomerID(handle.getIdentifierForURI("customer"));

			return galleryOrder;
		} catch (DeserializeException e) {
			// A deserialization failure is printed and null is returned, so the caller sees no
			// exception.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Summary: Loads product from server
	 * 
	 * @param service
	 * @param handle
	 * @return
	 * @throws StatusException
	 */
	private Product getProduct(Service service, IItemHandle handle)
			throws StatusException {

		IQRestHttpResponse productResponse = ServerUtils
				.doServerGetFullNested(baseURI + handle);
		ItemSerializerDeserializer serializerDeserializer = ItemSerializerDeserializerRegistry.INSTANCE
				.getSerializerDeserializer("json");

		IOData data = new IOData(new StringReader(
				productResponse.getResponse()), new StringWriter(), baseURI);

		try {
			Product product = (Product) serializerDeserializer.deserialize(data,
					Product.class, productResponse.getResponse());
			// Links the product to the given service before the caller caches it.
			LinkingUtil.setProductLinks(service, product);
			return product;
		} catch (DeserializeException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @Summary get the option for the service
	 * 
	 * @param service
	 * @param handle
	 * @return
	 */
	public Option getOption(Service service, IItemHandle handle) {
		// Scans every option of every group; the first option whose location equals the handle's
		// location wins, and null means no match. Each group is cast to ServiceLevelOptionGroup.
		Iterator iterator = service.getOptionGroups().iterator();
		while (iterator.hasNext()) {
			ServiceLevelOptionGroup og = (ServiceLevelOptionGroup) iterator.next();
			Iterator optionIterator = og.getOptions().iterator();
			while (optionIterator.hasNext()) {
				Option o = (Option) optionIterator.next();
				if (o.getItemHandle().getLocation()
						.equals(handle.getLocation())) {
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * Summary: clear out the cache
	 */
	@Override
	public void clearCache() {
		// Empties the shared static map for every loader instance.
		cache.clear();

	}
}
