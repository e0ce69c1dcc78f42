package com.ixdedor.client.common.core.data;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

import java.util.HashMap;
import java.util.List;

/**
 * Process-wide cache of catalog items keyed by the URL they were fetched from, with option groups
 * kept apart under their handle location.
 */
public class CatalogItemCache {

	private static CatalogItemCache instance = new CatalogItemCache();

	HashMap<String, Object> cache = new HashMap<String, Object>();
	HashMap<String, Object> optionCache = new HashMap<String, Object>();

	/**
	 * Clears the cache and reloads the previously cached items from the
	 * server.
	 */
	public void clearCache() {
		// Each key's runtime class is captured before the clear, so every item can be refetched as
		// the same type it was cached as.
		HashMap<String, Class<?>> loads = new HashMap<String, Class<?>>();
		for (String key : cache.keySet()) {
			Object cached = cache.get(key);
			if (cached != null) {
				loads.put(key, cached.getClass());
			}
		}
		cache.clear();
		optionCache.clear();
		for (String key : loads.keySet()) {
			// Keys that already carry the catalog base URL are refetched as they are, others through an
			// internal-server handle; a failing fetch is printed and the loop moves on to the next key.
			ItemHandle handle = new ItemHandle(key);
			handle.setInternalServer(!key.startsWith(CommonURLProvider.URL_CATALOG_BASE));
			try {
				getCatalogItem(loads.get(key), handle);
			} catch (StatusException e) {
				e.printStackTrace();
			}
		}
		// The option cache is cleared before the reload, so option groups recorded by the refetches
		// above are kept.
	}

	/**
	 * Summary: Returns the instance of this singleton class
	 * 
	 * @return
	 */
	public static CatalogItemCache getInstance() {
		return instance;
	}

	/**
	 * @Summary Get catalog item from server based on item handle
	 * 
	 * @param clazz
	 * @param handle
	 * @return
	 * @throws StatusException
	 */
	public <T> T getCatalogItem(Class<T> clazz, IItemHandle handle)
			throws StatusException {

		String url = null;
		// resolve name
		if (!handle.isInternalServer()) {
			url = handle.getLocation();
		} else {
			url = CommonURLProvider.URL_CATALOG_BASE + handle.getLocation();
		}
		// get item from cache
		Object o = cache.get(url);
		// A fetch that yields null is stored as null, and the next call sees it as a miss and asks
		// the server again.
		if (o == null) {
			// item is not in cache
			// query from client
			o = fetchItem(clazz, url);
			// put in cache
			cache.put(url, o);

			// Each option group of a product is also registered by location, so getOptionFromCache
			// can find it without another request.
			if (o instanceof Product) {
				Product p = (Product) o;
				List<ProductOptionGroup> optionGroups = p.getOptionGroups();
				for (ProductOptionGroup group : optionGroups) {
					optionCache.put(group.getItemHandle().getLocation(), group);
				}
				return (T) o;
			} else if (o instanceof Category) {
				Category c = (Category) o;
				// Children are cached under their bare handle location, not a base-prefixed URL; a
				// child that is not an IHandleItem throws ClassCastException.
				for (Object child : c.getChildren()) {
					cache.put(((IHandleItem) child).getItemHandle()
							.getLocation(), child);
				}
				return (T) o;
			}

		}
		return (T) o;

	}

	/**
	 * Summary: Fetch catalog item from server
	 * 
	 * @param clazz
	 * @param location
	 * @return
	 * @throws StatusException
	 */
	@SuppressWarnings("unchecked")
	private <T> T fetchItem(Class<T> clazz, String location)
			throws StatusException {
		ItemSerializerDeserializer serializerDeserializer = ItemSerializerDeserializerRegistry.INSTANCE
				.getDefault();
		// invoke server
		IQRestHttpResponse response = ServerUtils
				.doServerGetFullNested(location);

		// Any status other than 200 returns null; only a deserialization failure becomes a
		// BAD_RESPONSE StatusException.
		if (response.getStatusCode() == 200) {
			try {
				return (T) serializerDeserializer.deserialize(new IOData(),
						clazz, response.getResponse());
			} catch (DeserializeException e) {
				throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE, e);
			}
		}
		return null;
	}

	/**
	 * Summary: Get the option from the cache
	 * 
	 * @param clazz
	 * @param handle
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> T getOptionFromCache(Class<T> clazz, IItemHandle handle) {

		// Null until a product owning this option group has been fetched through getCatalogItem.
		return (T) optionCache.get(handle.getLocation());
	}
}
