/*
 * Feeds the catalog editor tree by walking the catalog model. A service yields catalogs, a catalog
 * yields product groups then categories, and a product group yields nested groups then products. A
 * product yields print nodes then option groups, and a category yields option groups or background
 * sets according to its type. getChildren picks the branch from the element's runtime type, and
 * hasChildren calls it to decide whether a row can expand. For publisher clients, an array input
 * is replaced by the children of its first catalog, so the catalog itself is not shown as a root.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CatalogEditorTreeContentProvider implements ITreeContentProvider {

	private ServerDataProvider provider;

	/**
	 * Captured once when the provider is built; showNodes reads this copy, while getElements and
	 * getProductOptions ask the singleton again each time.
	 */
	ICatalogEditorFeatures features = CatalogEditorFeatures.getInstance()
			.getFeatures();

	public CatalogEditorTreeContentProvider() {
		provider = null;
	}

	public void initDataProvider(ServerDataProvider sdp) {
		provider = sdp;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	@Override
	public Object[] getElements(Object inputElement) {
		// A null or non-array input is treated as one parent whose children become the roots; an
		// array is shown as it stands unless the client is a publisher.
		if (inputElement == null
				|| !(inputElement instanceof Object[]))
			return getChildren(inputElement);
		else {
			if (CatalogEditorFeatures.getInstance().getFeatures()
					.getClientType() == ICatalogEditorFeatures.ClientType.PUBLISHER) {
				Object[] input = (Object[]) inputElement;
				if (input.length > 0) {
					// The first entry is cast to Catalog, so a publisher's array must start with a
					// catalog; an empty array is returned unchanged.
					Catalog c = (Catalog) input[0];
					return getChildren(c);
				}
			}
			
			return (Object[]) inputElement;
		}

	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// The model getters may load data; any IOException, DeserializeException or
		// StatusException is swallowed, and the element then gets an empty array, as does any type
		// not listed here.
		try {
			if (parentElement instanceof Service) {
				return getLabServiceChildren((Service) parentElement);
			} else if (parentElement instanceof Catalog) {
				return getCatalogChildren((Catalog) parentElement);
			} else if (parentElement instanceof ProductGroup) {
				return getProductGroupChildren((ProductGroup) parentElement);
			} else if (parentElement instanceof Product) {
				return getProductChildren((Product) parentElement);
			} else if (parentElement instanceof OptionGroup) {
				// Options are listed for an option group here, but hasChildren reports false for
				// every option group, so the tree never offers to expand one.
				OptionGroup og = (OptionGroup) parentElement;
				return og.getOptions().toArray();
			} else if (parentElement instanceof Category) {
				return getCategoryChildren((Category) parentElement);
			}
		} catch (IOException e) {
		} catch (DeserializeException e) {
		} catch (StatusException e) {
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {

		// No parent lookup is done; null tells the viewer the parent is unknown.
		return null;
	}

	@Override
	public boolean hasChildren(Object item) {
		if (item instanceof OptionGroup) {
			return false;
		} else {
			// The whole child array is built just to test for emptiness, so this can trigger the
			// same loading as expanding the element.
			Object[] children = getChildren(item);
			if (children != null && children.length > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	private Object[] getLabServiceChildren(Service labService)
			throws IOException, DeserializeException, StatusException {
		return labService.getCatalogs().toArray();
	}

	private Object[] getCatalogChildren(Catalog catalog) throws IOException,
			DeserializeException, StatusException {
		// Product groups are listed before categories.
		List<Object> children = new ArrayList<Object>();
		children.addAll(catalog.getProductGroups());
		children.addAll(catalog.getCategories());
		return children.toArray();
	}

	private Object[] getProductGroupChildren(ProductGroup productGroup)
			throws IOException, DeserializeException, StatusException {
		ArrayList<Object> children = new ArrayList<Object>();
		children.addAll(productGroup.getProductGroups());
		children.addAll(productGroup.getProducts());
		return children.toArray();
	}

	private Object[] getProductChildren(Product product) throws IOException,
			DeserializeException, StatusException {
		ArrayList<Object> children = new ArrayList<Object>();
		// Print nodes come before option groups, and only when showNodes allows them.
		if (product instanceof PrintProduct
				&& showNodes((PrintProduct) product)) {
			children.addAll(((PrintProduct) product).getNodes());
		}
		children.addAll(product.getOptionGroups());
		return children.toArray();
	}

	private Object[] getProductOptions(ProductOptionGroup group) {
		if (CatalogEditorFeatures.getInstance().getFeatures().getClientType() == ICatalogEditorFeatures.ClientType.PUBLISHER) {
			return new Object[0];
		} else {
			return group.getOptions().toArray();
		}
	}

	private Object[] getCategoryChildren(Category cat) {
		// The category type decides the cast; a type other than these three gives no children.
		if (cat.getCategoryType() == CategoryType.IMAGE) {
			ImageOptionCategory c = (ImageOptionCategory) cat;
			return c.getOptionGroups().toArray();
		} else if (cat.getCategoryType() == CategoryType.ORDER) {
			OrderOptionCategory c = (OrderOptionCategory) cat;
			return c.getOptionGroups().toArray();
		} else if (cat.getCategoryType() == CategoryType.BACKGROUND) {
			BackgroundSetCategory c = (BackgroundSetCategory) cat;
			return c.getBackgroundSets().toArray();
		} else
			return new Object[0];
	}

	@Override
	public void dispose() {
	}

	/**
	 * A single node covering the whole print is hidden unless single nodes
	 * are shown.
	 */
	public boolean showNodes(PrintProduct printProduct) {
		// Runs only when single nodes are hidden and there is exactly one node; a product without
		// a width or height (a new print) shows its node. Example: on an 8 x 10 print, a node at (0, 0) sized 8
		// x 10 is hidden, while one at (0, 0) sized 8 x 9.5 is shown. The float comparison is
		// exact.
		if (features.showSingleNode() == false
				&& printProduct.getNodes().size() == 1
				&& printProduct.getWidth() != null && printProduct.getHeight() != null) {
			Node node = (Node) printProduct.getNodes().get(0);
			if (node.getX() == 0.F
					&& node.getY() == 0.F
					&& node.getWidth() == printProduct.getWidth()
							.floatValue()
					&& node.getHeight() == printProduct.getHeight()
							.floatValue()) {
				return false;
			}
		}
		return true;
	}
}
