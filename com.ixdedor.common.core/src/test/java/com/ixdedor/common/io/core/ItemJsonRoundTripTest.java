/*
 * Runs items through the JSON serializers with handles. The first test builds a catalog without
 * handles, links it to a service, writes it with the FullNested view and reads it back with the
 * service set on IOData, then relinks it. The second reads a service list holding an unknown
 * property and a typed option group, then links each group. The third checks how handle strings
 * resolve against the IOData base: locations on that base become relative and internal, and others
 * stay absolute. The link calls must follow reading, because the assertions run on linked objects.
 */
package com.ixdedor.common.io.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.option.ServiceLevelOptionGroup;
import com.ixdedor.common.core.io.IQViews;
import com.ixdedor.common.core.utils.LinkingUtil;
import com.ixdedor.common.core.utils.Utils;

/**
 * The JSON wire format as the client's ServerDataProvider, LocalCatalogsManager and
 * CatalogPublishJob use it: items with handles written with a view and read back.
 */
class ItemJsonRoundTripTest {

	/**
	 * Handle strings starting with this base are cut down to relative locations when read against
	 * it, as the third test shows.
	 */
	private static final String BASE = "http://127.0.0.1:8080/catalog/rest/";

	@Test
	void catalogWrittenWithViewIsReadBackLikeFetchEntireCatalog() throws Exception {
		// Items are built with ids only. setAllLinksForCatalog later derives every handle and
		// back-reference from the service and the nesting.
		Service service = new Service();
		service.setID(1);
		Option option = new Option();
		option.setID(9);
		option.setName("Matte");
		ProductOptionGroup finish = new ProductOptionGroup();
		finish.setID(7);
		finish.getOptions().add(option);
		PrintProduct print = new PrintProduct();
		print.setID(12);
		print.setName("8x10");
		print.getOptionGroups().add(finish);
		ProductGroup group = new ProductGroup();
		group.setID(3);
		group.getProducts().add(print);
		Catalog catalog = new Catalog();
		catalog.setID(5);
		catalog.getProductGroups().add(group);
		// Must run before writing. Without it the catalog has no parent handle, and the contains
		// check on service/1 below fails.
		LinkingUtil.setAllLinksForCatalog(service, catalog);

		// written as LocalCatalogsManager.save and CatalogPublishJob do
		StringWriter writer = new StringWriter();
		ItemSerializerDeserializerRegistry.INSTANCE.getDefault()
				.serialize(new IOData(null, writer, BASE, IQViews.FullNested.class), catalog);
		String json = writer.toString();
		// The JSON text is passed as the failure message, so a failed check prints the whole
		// document.
		assertTrue(json.contains("\"parentHandle\":\"service/1\""), json);

		// read as ServerDataProvider.fetchEntireCatalog does
		IOData data = new IOData(new StringReader(json), new StringWriter(), BASE);
		data.setService(service);
		Catalog read = ItemSerializerDeserializerRegistry.INSTANCE.getDefault().deserialize(data, Catalog.class, json);
		// Linking is repeated on the read tree, and the handle and parent assertions below run on
		// the relinked objects.
		LinkingUtil.setAllLinksForCatalog(service, read);

		Product product = read.getProductGroups().get(0).getProducts().get(0);
		assertInstanceOf(PrintProduct.class, product);
		assertEquals("8x10", product.getName());
		assertEquals("service/1/product/12", product.getItemHandle().getLocation());
		assertSame(Product.ITEM_TYPE, product.getItemHandle().getItemType());
		ProductOptionGroup readGroup = product.getOptionGroups().get(0);
		assertSame(product, readGroup.getParentItem());
		Option readOption = readGroup.getOptions().get(0);
		assertEquals("service/1/product/12/optiongroup/7/option/9", readOption.getItemHandle().getLocation());
		// getIdentifierForURI takes the id that follows the product segment: from
		// service/1/product/12/optiongroup/7/option/9 it gives 12.
		assertEquals("12", readOption.getItemHandle().getIdentifierForURI(Product.ITEM_TYPE.getItemTypeURI()));
		// The product group handle is the collection location under the catalog, with no group id.
		assertEquals("service/1/catalog/5/productgroup", read.getProductGroupHandle().getLocation());
	}

	@Test
	void serviceListIsReadLikeGetServices() throws Exception {
		// Contains an unknown property that reading must skip, and an @type tag that must select
		// ServiceLevelOptionGroup.
		String json = "[{\"id\":3,\"name\":\"Studio\",\"serviceType\":\"PHOTOG\",\"unknown\":1,"
				+ "\"optionGroups\":[{\"@type\":\"ServiceLevelOptionGroup\",\"id\":7,"
				+ "\"options\":[{\"id\":9,\"name\":\"Rush\"}]}]}]";
		// Picks the serializer by the json key rather than getDefault, and gives IOData only the
		// base.
		List<Service> services = ItemSerializerDeserializerRegistry.INSTANCE.getSerializerDeserializer("json")
				.deserializeList(new IOData(null, null, BASE), Service.class, json);
		Service service = services.get(0);
		// Links each option group to the service, so option handles nest as
		// service/3/optiongroup/7/option/9.
		for (ServiceLevelOptionGroup og : service.getOptionGroups()) {
			LinkingUtil.setServiceOptionGroupLinks(service, og);
		}
		// The catalogs handle comes from the service id 3 alone.
		assertEquals("service/3/catalog", service.getCatalogsHandle().getLocation());
		Option rush = service.getOptionGroups().get(0).getOptions().get(0);
		assertEquals("service/3/optiongroup/7/option/9", rush.getItemHandle().getLocation());
		assertSame(service, service.getOptionGroups().get(0).getParentItem());
	}

	@Test
	void handleReferencesAreRelativeToTheirServer() throws Exception {
		// parentHandle is given as a full location on BASE rather than a relative one.
		String json = "{\"id\":5,\"parentHandle\":\"" + BASE + "service/1\"}";
		Catalog catalog = ItemSerializerDeserializerRegistry.INSTANCE.getDefault()
				.deserialize(new IOData(null, null, BASE), Catalog.class, json);
		// Read against the same base, the prefix is dropped, so the location is relative and the
		// handle is internal.
		assertEquals("service/1/catalog/5", catalog.getItemHandle().getLocation());
		assertTrue(catalog.getItemHandle().isInternalServer());

		// The same JSON read against another base keeps the full parent location and is not
		// internal, yet getIdentifierForURI still finds id 1 after the service segment.
		IItemHandle foreign = ItemSerializerDeserializerRegistry.INSTANCE.getDefault()
				.deserialize(new IOData(null, null, "http://127.0.0.1:8080/publisher/rest/"), Catalog.class, json)
				.getParentHandle();
		assertEquals(BASE + "service/1", foreign.getLocation());
		assertFalse(foreign.isInternalServer());
		assertEquals("1", foreign.getIdentifierForURI("service"));

		// the Location answer of a POST (CatalogPublishJob), whose base path holds "catalog" too
		IItemHandle created = Utils.getItemHandleFromFullLocation(BASE + "service/1/catalog/42");
		assertEquals("service/1/catalog/42", created.getLocation());
		assertEquals("42", created.getIdentifier());
		// Truncating at the service segment yields a handle equal to one built from service/1.
		assertEquals(new ItemHandle("service/1"), created.getHandleUpTo("service"));
	}
}
