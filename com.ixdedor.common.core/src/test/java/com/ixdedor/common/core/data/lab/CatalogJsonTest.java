/*
 * Checks that a lab catalog survives a JSON round trip through the default
 * ItemSerializerDeserializer with the FullNested view. catalog() builds a small tree with explicit
 * parent handles and object back-references. The first test writes and reads that tree, then
 * checks handle locations, item types, subtypes and parent links on the copy. The second uses the
 * same round trip as a deep copy of one print product and checks that edits to the copy never
 * reach the source. Both tests query node attributes with the shared opacity instance, although
 * the read node holds its own deserialized attribute object.
 */
package com.ixdedor.common.core.data.lab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.constants.impl.NodeLabAttribute;
import com.ixdedor.common.core.data.lab.option.ImageLevelAttributeSet;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionAttributeSet;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.option.TextOption;
import com.ixdedor.common.core.data.lab.support.NodeType;
import com.ixdedor.common.core.data.support.DataFieldType;
import com.ixdedor.common.core.io.IQViews;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

class CatalogJsonTest {

	/**
	 * Base location handed to every IOData here. The handle locations asserted below, such as
	 * service/1/product/12, are relative to it.
	 */
	private static final String BASE = "http://127.0.0.1:8080/catalog/";

	/**
	 * One default serializer from the shared registry does both the writing and the reading in
	 * each test.
	 */
	private final ItemSerializerDeserializer json = ItemSerializerDeserializerRegistry.INSTANCE.getDefault();

	/**
	 * Built once and used both to fill the source node and as the lookup key on the source, read
	 * and copied nodes.
	 */
	private final NodeLabAttribute opacity = labAttribute();

	/**
	 * Sets an id and a name on the attribute, so the read node's deserialized copy carries them,
	 * and getAttribute(opacity) is expected to find that copy.
	 */
	private static NodeLabAttribute labAttribute() {
		NodeLabAttribute a = new NodeLabAttribute();
		a.setID(7);
		a.setName("opacity");
		return a;
	}

	/** A catalog built the way the catalog editor's add actions build one. */
	private Catalog catalog() {
		// The catalog, the print product and both categories are parented to service/1 rather than
		// to the catalog, so their handles come out as service/1/product/12 and
		// service/1/category/4, not nested under catalog/5.
		ItemHandle service = new ItemHandle("service/1");
		Catalog catalog = new Catalog();
		catalog.setID(5);
		catalog.setName("Studio");
		catalog.setParentHandle(service);

		ProductGroup group = new ProductGroup();
		group.setID(8);
		group.setName("Prints");
		// Only the product group hangs off the catalog's own handle, giving
		// service/1/catalog/5/productgroup/8.
		group.setParentHandle(catalog.getItemHandle());
		catalog.getProductGroups().add(group);

		PrintProduct print = new PrintProduct();
		print.setID(12);
		print.setName("8x10");
		print.setPrice(12);
		print.setWidth(8);
		print.setHeight(10);
		print.setParentHandle(service);
		group.getProducts().add(print);

		Node node = new Node();
		node.setID(3);
		// setID(3) forms the node/3 handle segment checked later. nodeID 1 is a separate field set
		// alongside it.
		node.setNodeID(1);
		node.setNodeType(NodeType.IMAGE);
		node.setParentHandle(print.getItemHandle());
		Attribute attribute = new Attribute();
		attribute.setAttribute(opacity);
		attribute.setAttributeValue("50");
		// Object back-reference from attribute to node. After reading it must point at the read
		// node itself.
		attribute.setParent(node);
		node.getAttributes().add(attribute);
		print.getNodes().add(node);

		ProductOptionGroup finish = new ProductOptionGroup();
		finish.setID(9);
		finish.setName("Finish");
		finish.setDataFieldType(DataFieldType.TEXT);
		finish.setParentHandle(print.getItemHandle());
		// Both the handle parent and the object parent are set. After reading, getParentItem must
		// be the read print object.
		finish.setParentItem(print);
		TextOption text = new TextOption();
		text.setID(21);
		text.setName("Engraving");
		text.setMaxlength(20);
		text.setParentHandle(finish.getItemHandle());
		text.setParentOptionGroup(finish);
		finish.getOptions().add(text);
		// The default option is the same TextOption object already in the options list.
		finish.setDefaultOption(text);
		print.getOptionGroups().add(finish);

		ImageOptionCategory imageOptions = new ImageOptionCategory();
		imageOptions.setID(4);
		// The image option category is also parented to the service, so its option group's handle
		// is service/1/category/4/optiongroup/11.
		imageOptions.setParentHandle(service);
		ImageLevelOptionGroup retouch = new ImageLevelOptionGroup();
		retouch.setID(11);
		retouch.setParentHandle(imageOptions.getItemHandle());
		retouch.setParentItem(imageOptions);
		// A plain Option with a float price of 2.5f, which must come back exact.
		Option<?> option = new Option<ImageLevelOptionGroup>();
		option.setID(30);
		option.setPrice(2.5f);
		ImageLevelAttributeSet set = new ImageLevelAttributeSet();
		set.setParentOption(option);
		option.getAttributeSets().add(set);
		retouch.getOptions().add(option);
		imageOptions.getOptionGroups().add(retouch);
		catalog.getCategories().add(imageOptions);

		BackgroundSetCategory backgrounds = new BackgroundSetCategory();
		backgrounds.setID(6);
		backgrounds.setParentHandle(service);
		BackgroundSet bgSet = new BackgroundSet();
		bgSet.setID(2);
		bgSet.setParentHandle(backgrounds.getItemHandle());
		// Background set and background point back at their owners. The test expects both links
		// rebuilt as the read objects.
		bgSet.setCategory(backgrounds);
		Background bg = new Background();
		bg.setFileName("blue.jpg");
		bg.setBackgroundSet(bgSet);
		bgSet.getBackgrounds().add(bg);
		backgrounds.getBackgroundSets().add(bgSet);
		catalog.getCategories().add(backgrounds);
		return catalog;
	}

	@Test
	void catalogKeepsItsTreeAndHandlesThroughJson() throws Exception {
		Catalog source = catalog();
		// No reader or writer is passed, because serializeToString and deserialize work on
		// strings. The FullNested view class is the one writing uses.
		IOData data = new IOData(null, null, BASE, IQViews.FullNested.class);

		Catalog read = json.deserialize(data, Catalog.class, json.serializeToString(data, source));

		assertEquals(source.getItemHandle(), read.getItemHandle());
		// A handle rebuilt from the bare location string must still resolve to Catalog.ITEM_TYPE,
		// so the item type follows from the location alone.
		assertSame(Catalog.ITEM_TYPE, new ItemHandle(read.getItemHandle().getLocation()).getItemType());

		ProductGroup group = read.getProductGroups().get(0);
		assertEquals("service/1/catalog/5/productgroup/8", group.getItemHandle().getLocation());
		// The products list is typed by the base class. Reading must restore PrintProduct, while
		// the item type stays Product.ITEM_TYPE.
		PrintProduct print = assertInstanceOf(PrintProduct.class, group.getProducts().get(0));
		assertSame(Product.ITEM_TYPE, print.getItemType());
		assertEquals("service/1/product/12", print.getItemHandle().getLocation());
		// Height was set from the int 10 and is compared as a boxed Float equal to 10.
		assertEquals(Float.valueOf(10), print.getHeight());

		Node node = print.getNodes().get(0);
		assertEquals("service/1/product/12/node/3", node.getItemHandle().getLocation());
		assertSame(Node.ITEM_TYPE, node.getItemHandle().getItemType());
		// The lookup passes the test's own opacity object, not the one read from JSON.
		Attribute attribute = node.getAttribute(opacity);
		assertEquals("50", attribute.getAttributeValue());
		assertInstanceOf(NodeLabAttribute.class, attribute.getAttribute());
		assertSame(node, attribute.getParent());

		ProductOptionGroup finish = print.getOptionGroups().get(0);
		assertSame(print, finish.getParentItem());
		TextOption text = assertInstanceOf(TextOption.class, finish.getOptions().get(0));
		assertSame(finish, text.getParentOptionGroup());
		assertEquals(Integer.valueOf(20), text.getMaxlength());
		// The text option's handle must equal the source's, found by walking the same path in the
		// source tree.
		assertEquals(source.getProductGroups().get(0).getProducts().get(0).getOptionGroups().get(0)
				.getOptions().get(0).getItemHandle(), text.getItemHandle());
		// A TextOption still carries the general Option item type in its handle.
		assertSame(Option.ITEM_TYPE, text.getItemHandle().getItemType());

		// Categories come back in insertion order: index 0 is the image options and index 1 the
		// backgrounds.
		ImageOptionCategory imageOptions = assertInstanceOf(ImageOptionCategory.class, read.getCategories().get(0));
		assertSame(Category.ITEM_TYPE, imageOptions.getItemType());
		ImageLevelOptionGroup retouch = imageOptions.getOptionGroups().get(0);
		assertSame(imageOptions, retouch.getParentItem());
		assertEquals("service/1/category/4/optiongroup/11", retouch.getItemHandle().getLocation());
		Option<?> option = retouch.getOptions().get(0);
		assertEquals(2.5f, option.getPrice());
		OptionAttributeSet set = option.getAttributeSets().get(0);
		// assertSame on strings compares references, so this passes only if getType returns the
		// interned literal Image itself.
		assertSame("Image", set.getType());
		assertSame(option, set.getParentOption());

		BackgroundSetCategory backgrounds = assertInstanceOf(BackgroundSetCategory.class, read.getCategories().get(1));
		BackgroundSet bgSet = backgrounds.getBackgroundSets().get(0);
		assertSame(backgrounds, bgSet.getCategory());
		assertSame(bgSet, bgSet.getBackgrounds().get(0).getBackgroundSet());
		// Compares child counts of the source and read category rather than naming children, so
		// every child kind must survive the round trip.
		assertEquals(source.getCategories().get(1).getChildren().size(), backgrounds.getChildren().size());
	}

	@Test
	void copiedProductIsIndependentOfItsSource() throws Exception {
		// Takes the print from a fresh catalog(), so this test shares no objects with the other
		// one.
		PrintProduct source = (PrintProduct) catalog().getProductGroups().get(0).getProducts().get(0);
		IOData data = new IOData(null, null, BASE, IQViews.FullNested.class);

		// Reads against Product.class and casts, so the PrintProduct subtype has to come from the
		// JSON, not from the requested class.
		PrintProduct copy = (PrintProduct) json.deserialize(data, Product.class, json.serializeToString(data, source));
		copy.setName("5x7");
		copy.setWidth(5);
		copy.getNodes().get(0).getAttribute(opacity).setAttributeValue("80");
		copy.getOptionGroups().get(0).getOptions().get(0).setName("Text");
		// The copy's option is renamed and then the copy's list is cleared. Neither change may
		// reach the source's option object or its list.
		copy.getOptionGroups().get(0).getOptions().clear();

		assertEquals("8x10", source.getName());
		assertEquals(Float.valueOf(8), source.getWidth());
		assertEquals("50", source.getNodes().get(0).getAttribute(opacity).getAttributeValue());
		assertEquals("Engraving", source.getOptionGroups().get(0).getOptions().get(0).getName());
		// Nodes must be distinct objects, not shared between source and copy.
		assertNotSame(source.getNodes().get(0), copy.getNodes().get(0));
		// The copy's option group must point back at the copy, not at the source print.
		assertSame(copy, copy.getOptionGroups().get(0).getParentItem());
	}
}
