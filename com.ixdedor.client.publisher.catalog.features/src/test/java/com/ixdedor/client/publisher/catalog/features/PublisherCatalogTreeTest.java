/*
 * Checks the catalog editor's tree content provider as it behaves once this bundle's features are
 * registered. Before any test runs, a private extension registry is installed as the platform
 * default; it declares the catalog editor's features extension point and this bundle's
 * contribution to it. The tests then build catalogs, groups, categories and products in memory and
 * compare the roots and children that the provider returns.
 */
package com.ixdedor.client.publisher.catalog.features;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixdedor.client.catalogeditor.ui.CatalogEditorTreeContentProvider;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The catalog tree as the publisher's catalog editor shows it: the editor reads its features from
 * the catalog editor's "features" extension point, which this bundle fills with
 * PublisherCatalogEditorFeatures.
 */
class PublisherCatalogTreeTest {

	@BeforeAll
	static void contributeTheFeatures() throws Exception {
		Object token = new Object();
		// The token is passed as the registry's master token; addContribution accepts only
		// contributions made with a matching token, so the same object must be passed to it.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Installing this registry as the default is what lets the content provider, which looks
		// up its features through the platform registry, see these contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// The extension point is declared under the catalog editor bundle's ID, so the
		// contribution below can refer to it by its full ID.
		contribute(registry, token, "com.ixdedor.client.catalogeditor",
				"<extension-point id=\"features\" name=\"Catalog editor features\"/>");
		contribute(registry, token, "com.ixdedor.client.publisher.catalog.features",
				"<extension point=\"com.ixdedor.client.catalogeditor.features\"><features class=\""
						+ PublisherCatalogEditorFeatures.class.getName() + "\"/></extension>");
	}

	private static void contribute(IExtensionRegistry registry, Object token, String bundle, String body) {
		// Wraps the body in a minimal plugin.xml document, the form the registry parses.
		String xml = "<?xml version=\"1.0\"?><plugin>" + body + "</plugin>";
		// Contributions are not persisted (false) and have no translation bundle; the bundle name
		// serves as both the contributor ID and the contribution name.
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				new RegistryContributor(bundle, bundle, null, null), false, bundle, null, token);
	}

	private final CatalogEditorTreeContentProvider tree = new CatalogEditorTreeContentProvider();

	@Test
	void showsTheFirstCatalogsGroupsThenCategoriesAsRoots() {
		ProductGroup portraits = new ProductGroup();
		ProductGroup sports = new ProductGroup();
		Category imageOptions = new ImageOptionCategory();
		Category backgrounds = new BackgroundSetCategory();
		Catalog catalog = new Catalog();
		catalog.setCategories(List.of(imageOptions, backgrounds));
		catalog.setProductGroups(List.of(portraits, sports));
		Catalog other = new Catalog();
		// The second catalog's group must not appear, because only the first catalog supplies
		// roots.
		other.setProductGroups(List.of(new ProductGroup()));

		// The roots list product groups first and then categories, each in the catalog's own
		// order.
		assertArrayEquals(new Object[] { portraits, sports, imageOptions, backgrounds },
				tree.getElements(new Object[] { catalog, other }));

		Product print = new PrintProduct();
		ProductGroup wallets = new ProductGroup();
		portraits.setProducts(List.of(print));
		portraits.setProductGroups(List.of(wallets));
		// Within a group, subgroups come before products.
		assertArrayEquals(new Object[] { wallets, print }, tree.getChildren(portraits));

		ImageLevelOptionGroup retouch = new ImageLevelOptionGroup();
		((ImageOptionCategory) imageOptions).setOptionGroups(List.of(retouch));
		BackgroundSet blue = new BackgroundSet();
		((BackgroundSetCategory) backgrounds).setBackgroundSets(List.of(blue));
		// Each category's children are its own items: option groups for the image option category
		// and background sets for the background category.
		assertArrayEquals(new Object[] { retouch }, tree.getChildren(imageOptions));
		assertArrayEquals(new Object[] { blue }, tree.getChildren(backgrounds));
	}

	@Test
	void hidesTheSingleNodeThatCoversThePrintAndNeverExpandsOptionGroups() {
		PrintProduct print = new PrintProduct();
		print.setWidth(8);
		print.setHeight(10);
		Node node = new Node();
		node.setWidth(8);
		node.setHeight(10);
		print.setNodes(List.of(node));
		ProductOptionGroup finish = new ProductOptionGroup();
		finish.setOptions(List.of(new Option()));
		print.setOptionGroups(List.of(finish));

		// A single node with the print's 8 by 10 size is left out, so only the option group shows.
		assertArrayEquals(new Object[] { finish }, tree.getChildren(print));
		node.setHeight(9.5f);
		// Once the node is 8 by 9.5 it no longer matches the print, so it shows, ahead of the
		// option group.
		assertArrayEquals(new Object[] { node, finish }, tree.getChildren(print));

		// An option group reports no children even though it holds an option.
		assertFalse(tree.hasChildren(finish));
	}
}
