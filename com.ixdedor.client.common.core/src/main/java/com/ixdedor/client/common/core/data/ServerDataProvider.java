package com.ixdedor.client.common.core.data;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.session.ClientContextExtensionLoader;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.IConstantItem;
import com.ixdedor.common.core.data.constants.impl.ImageLevelLabAttribute;
import com.ixdedor.common.core.data.constants.impl.NodeLabAttribute;
import com.ixdedor.common.core.data.constants.impl.OrderLevelLabAttribute;
import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.constants.impl.ProductLabAttribute;
import com.ixdedor.common.core.data.constants.impl.ShipmentLabAttribute;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.ServiceLevelOptionGroup;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.IContextLoader;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.LinkingUtil;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * @Summary This class is the access point for accessing all client side
 *          services.
 * 
 * 
 */
public class ServerDataProvider {
	/**
	 * The json serializer serves most fetches; fetchEntireCatalog uses the registry default
	 * instead.
	 */
	private ItemSerializerDeserializer deserializer = null;

	public ServerDataProvider() throws DeserializeException, StatusException {
		deserializer = ItemSerializerDeserializerRegistry.INSTANCE
				.getSerializerDeserializer("json");
	}

	/**
	 * Loads the constants from server
	 * 
	 * @throws StatusException
	 * @throws DeserializeException
	 */
	public void loadConstants() throws StatusException, DeserializeException {

		// One request per constant type; an exception stops the remaining types from loading.
		loadConstants(ProductLabAttribute.class);
		loadConstants(NodeLabAttribute.class);
		loadConstants(OrderStatus.class);
		loadConstants(ImageLevelLabAttribute.class);
		loadConstants(OrderLevelLabAttribute.class);
		loadConstants(ShipmentLabAttribute.class);
	}

	/**
	 * Summary: loads the constants from server
	 * 
	 * @param clazz
	 * @throws DeserializeException
	 * @throws StatusException
	 */
	public <T extends IConstantItem> void loadConstants(Class<T> clazz)
			throws DeserializeException, StatusException {

		// The simple class name is the first MessageFormat argument of the constants URL template.
		String clazzName = clazz.getSimpleName();
		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(MessageFormat
				.format(CommonURLProvider.URL_CONSTANTS, clazzName));

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		// deserialize response
		List<T> attributes = deserializer.deserializeList(data, clazz,
				response.getResponse());

		for (IConstantItem attribute : attributes) {
			ConstantsRegistry.getInstance().addConstant(attribute);
		}
	}

	/**
	 * Summary: get all the services from server
	 * 
	 * @return
	 * @throws StatusException
	 */
	public List<Service> getServices() throws StatusException {

		IItemHandle handle = new ItemHandle(Service.ITEM_TYPE.getItemTypeURI(),
				false);

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(
				CommonURLProvider.URL_CATALOG_BASE, handle);

		// No reader or writer is given here; the response text is passed straight to
		// deserializeList.
		IOData data = new IOData(null, null, CommonURLProvider.URL_CATALOG_BASE);

		// deserialize server response
		try {
			List<Service> services = deserializer.deserializeList(data,
					Service.class, response.getResponse());

			// Each option group is linked back to its owning service before the list is returned.
			for (Service service : services) {
				for (ServiceLevelOptionGroup og : service.getOptionGroups()) {
					LinkingUtil.setServiceOptionGroupLinks(service, og);
				}
			}

			return services;

		} catch (DeserializeException e) {
			// A deserialization failure is printed and null is returned, so callers must handle
			// null.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Summary: requests the service details from the server; always returns
	 * null
	 * 
	 * @param service
	 * @return
	 * @throws StatusException
	 */
	public Service fetchService(Service service) throws StatusException {

		ServerUtils.doServerGet(CommonURLProvider.URL_CATALOG_BASE
				+ service.getItemHandle());

		return null;
	}

	/**
	 * Summary:Gets the catalogs from server
	 * 
	 * @return
	 * @throws IOException
	 * @throws DeserializeException
	 * @throws StatusException
	 */
	public List<Catalog> fetchCatalogs(Service service, boolean includeRetired)
			throws IOException, DeserializeException, StatusException {

		Map<String, String> headers = new HashMap<String, String>();

		// The header is sent only when retired catalogs are wanted; otherwise the header map stays
		// empty.
		if (includeRetired) {
			headers.put("x-iq-include-retired", "Yes");
		}

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(
				CommonURLProvider.URL_CATALOG_BASE
						+ service.getCatalogsHandle(), headers);

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		data.setService(service);

		// getContextLoader returns null when no loader class is configured or it cannot be built.
		data.setLoader(getContextLoader(CommonURLProvider.URL_CATALOG_BASE));

		// deserialize response
		List<Catalog> catalogs = deserializer.deserializeList(data,
				Catalog.class, response.getResponse());

		// Every catalog gets the service as its parent.
		for (Catalog catalog : catalogs) {
			catalog.setParentHandle(service.getItemHandle());
		}

		return catalogs;
	}

	/**
	 * Summary:Get the catalog based on id
	 * 
	 * @param id
	 * @return
	 * @throws DeserializeException
	 * @throws StatusException
	 */
	public Catalog fetchCatalog(int id, Service service)
			throws DeserializeException, StatusException {

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(
				CommonURLProvider.URL_CATALOG_BASE
						+ service.getCatalogsHandle().getLocation() + "/"
						+ Integer.toString(id));

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		data.setService(service);

		data.setLoader(getContextLoader(CommonURLProvider.URL_CATALOG_BASE));

		// deserialize response
		Catalog catalog = (Catalog) deserializer.deserialize(data, Catalog.class,
				response.getResponse());

		LinkingUtil.setAllLinksforCategories(catalog);

		catalog.setParentHandle(service.getItemHandle());

		return catalog;
	}

	/**
	 * Summary:Get the entire catalog (full dump) based on id
	 * 
	 * @param id
	 * @return
	 * @throws DeserializeException
	 * @throws StatusException
	 */
	public Catalog fetchEntireCatalog(int id, Service service)
			throws DeserializeException, StatusException {

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGetFullNested(CommonURLProvider.URL_CATALOG_BASE
				+ service.getCatalogsHandle().getLocation()
				+ "/dump/"
				+ Integer.toString(id));

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		data.setService(service);

		data.setLoader(getContextLoader(CommonURLProvider.URL_CATALOG_BASE));

		// deserialize response
		ItemSerializerDeserializer deserializerCatalog = ItemSerializerDeserializerRegistry.INSTANCE
				.getDefault();

		Catalog catalog = (Catalog) deserializerCatalog.deserialize(data, Catalog.class,
				response.getResponse());

		// Links are set across the whole catalog with the service; no parent handle is assigned
		// here, unlike fetchCatalog.
		LinkingUtil.setAllLinksForCatalog(service, catalog);

		return catalog;
	}

	/**
	 * Summary: Fetch the product groups
	 * 
	 * @param catalog
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws DeserializeException
	 * @throws StatusException
	 */
	public List<ProductGroup> fetchProductGroups(Catalog catalog)
			throws ClientProtocolException, IOException, DeserializeException,
			StatusException {

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(
				CommonURLProvider.URL_CATALOG_BASE
						+ catalog.getProductGroupHandle());

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		data.setLoader(getContextLoader(CommonURLProvider.URL_CATALOG_BASE));
		// deserialize response
		List<ProductGroup> productGroups = deserializer.deserializeList(data,
				ProductGroup.class, response.getResponse());

		for (ProductGroup productGroup : productGroups) {
			productGroup.setParentHandle(catalog.getItemHandle());
		}
		// The catalog's list is refilled in place, so code holding that list sees the new groups.
		catalog.getProductGroups().clear();
		catalog.getProductGroups().addAll(productGroups);

		return productGroups;
	}

	/**
	 *Summary: Fetch the categories of the given catalog 
	 * 
	 * @param catalog
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws DeserializeException
	 * @throws StatusException
	 */
	public List<Category> fetchCategories(Catalog catalog)
			throws ClientProtocolException, IOException, DeserializeException,
			StatusException {

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(
				CommonURLProvider.URL_CATALOG_BASE
						+ catalog.getCategoriesHandle());

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		data.setLoader(getContextLoader(CommonURLProvider.URL_CATALOG_BASE));
		// deserialize response
		List<Category> categories = deserializer.deserializeList(data,
				Category.class, response.getResponse());

		catalog.getCategories().clear();
		catalog.getCategories().addAll(categories);

		// hook up category items if already loaded..this handles parent/grand
		// parent
		// the responses for every level include sub responses..so we can use
		// those the set parents accordingly
		LinkingUtil.setAllLinksforCategories(catalog);

		return categories;
	}

	/**
	 * Summary: fetch a category from server
	 * 
	 * @param c
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws DeserializeException
	 * @throws StatusException
	 */
	public List<?> fetchCategory(Category c) throws ClientProtocolException,
			IOException, DeserializeException, StatusException {

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(
				CommonURLProvider.URL_CATALOG_BASE + c.getItemHandle());

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		data.setLoader(getContextLoader(CommonURLProvider.URL_CATALOG_BASE));
		// deserialize response
		Category cat = (Category) deserializer.deserialize(data, Category.class,
				response.getResponse());

		// The server's content is copied into the passed category c, so c must be of the subclass
		// matching the reported type or the cast throws ClassCastException. Other types copy
		// nothing but are still linked and their children returned.
		if (cat.getCategoryType() == CategoryType.IMAGE) {
			((ImageOptionCategory) (Object) c).getOptionGroups().clear();
			((ImageOptionCategory) (Object) c).getOptionGroups()
					.addAll(((ImageOptionCategory) (Object) cat).getOptionGroups());
		} else if (cat.getCategoryType() == CategoryType.ORDER) {
			((OrderOptionCategory) (Object) c).getOptionGroups().clear();
			((OrderOptionCategory) (Object) c).getOptionGroups()
					.addAll(((OrderOptionCategory) (Object) cat).getOptionGroups());
		} else if (cat.getCategoryType() == CategoryType.BACKGROUND) {
			((BackgroundSetCategory) (Object) c).getBackgroundSets().clear();
			((BackgroundSetCategory) (Object) c).getBackgroundSets().addAll(
					((BackgroundSetCategory) (Object) cat).getBackgroundSets());
		}
		// hook up if this category is referenced in any others
		LinkingUtil.setAllLinkForCategory(c);
		// return the children of the refreshed category
		return c.getChildren();
	}

	/**
	 * Summary: fetch the background sets from the server
	 * 
	 * @param category
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws DeserializeException
	 * @throws StatusException
	 */
	public List<BackgroundSet> fetchBackgroundSets(BackgroundSetCategory category)
			throws ClientProtocolException, IOException, DeserializeException,
			StatusException {

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(
				CommonURLProvider.URL_CATALOG_BASE + category.getItemHandle());

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		data.setLoader(getContextLoader(CommonURLProvider.URL_CATALOG_BASE));
		// deserialize response
		List<BackgroundSet> backgroundSets = deserializer.deserializeList(data,
				BackgroundSet.class, response.getResponse());

		// Each set is pointed back at its category before the category's list is refilled.
		for (BackgroundSet backgroundSet : backgroundSets) {
			backgroundSet.setCategory(category);
		}

		category.getBackgroundSets().clear();
		category.getBackgroundSets().addAll(backgroundSets);
		return backgroundSets;
	}

	/**
	 * Summary: fetch the product groups from the server
	 * 
	 * @param productGroup
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public List<ProductGroup> fetchProductGroups(ProductGroup productGroup)
			throws ClientProtocolException, IOException, DeserializeException,
			StatusException {

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(
				CommonURLProvider.URL_CATALOG_BASE
						+ productGroup.getProductGroupHandle());

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		data.setLoader(getContextLoader(CommonURLProvider.URL_CATALOG_BASE));

		List<ProductGroup> productGroups = deserializer.deserializeList(data,
				ProductGroup.class, response.getResponse());

		for (ProductGroup subGroup : productGroups) {
			subGroup.setParentHandle(productGroup.getItemHandle());
		}

		productGroup.getProductGroups().clear();
		productGroup.getProductGroups().addAll(productGroups);

		return productGroups;
	}

	/**
	 * Summary: Fetch the products from the server
	 * 
	 * @param productGroup
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public List<Product> fetchProducts(ProductGroup productGroup)
			throws ClientProtocolException, IOException, DeserializeException,
			StatusException {

		// invoke server
		IQRestHttpResponse response = ServerUtils.doServerGet(
				CommonURLProvider.URL_CATALOG_BASE
						+ productGroup.getProductHandle());

		IOData data = new IOData(new StringReader(response.getResponse()),
				new StringWriter(), CommonURLProvider.URL_CATALOG_BASE);

		data.setLoader(getContextLoader(CommonURLProvider.URL_CATALOG_BASE));

		List<Product> products = deserializer.deserializeList(data,
				Product.class, response.getResponse());

		// set the parent handle of each product to the current service

		for (Product product : products) {
			// Products get the session's current service as parent, not productGroup; that service
			// must already be set.
			product.setParentHandle(IQSessionManager.getInstance().getService()
					.getItemHandle());
		}
		productGroup.getProducts().clear();
		productGroup.getProducts().addAll(products);

		return products;
	}

	/**
	 * Returns the context loader for this service.
	 * 
	 * @param location
	 * @return
	 */
	public static IContextLoader getContextLoader(String location) {

		// Any failure while creating the loader is printed and null is returned.
		try {
			Class<? extends IContextLoader> clazz = ClientContextExtensionLoader
					.getLoader();
			// A null loader class falls through to return null.
			if (clazz != null) {
				Constructor[] constructors = clazz.getConstructors();
				for (Constructor<?> constructor : constructors) {
					Class[] parameterTypes = constructor.getParameterTypes();
					// The first public constructor taking exactly one String gets location; if
					// none exists, the no-argument constructor is used.
					if (parameterTypes.length != 0) {
						if (parameterTypes.length == 1
								&& parameterTypes[0].getName().equals(
										"java.lang.String")) {
							return (IContextLoader) constructor
									.newInstance(location);

						}
					}
				}

				// no constructor taking a single String, use the default one
				return clazz.newInstance();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// no loader configured or it could not be created
		return null;

	}
}
