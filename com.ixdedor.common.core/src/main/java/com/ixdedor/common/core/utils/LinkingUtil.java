/*
 * Walks a catalog tree after a JSON read and sets each item's parent handle. Each level gets its
 * parent handle before its own handle is read and passed to its children, because a child's handle
 * is built from its parent's. Lists are also passed back through their own setters so any linking
 * done on assignment runs for items that came from JSON. Products always hang off the service,
 * even when reached through a product group, and service level option groups also get the service
 * as their parent item.
 */
package com.ixdedor.common.core.utils;

import java.util.List;

import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.ServiceLevelOptionGroup;

/**
 * Sets the links the JSON does not carry after catalog items were read or their lists refilled:
 * the parent handles that the item handles are built from, and the parent items of option groups,
 * options and background sets. The handles then read:
 * catalog <code>service/{s}/catalog/{c}</code>, its product groups <code>.../productgroup/{g}</code>
 * (sub-groups under their group), categories <code>.../catalog/{c}/category/{k}</code> with their
 * option groups and background sets below them, products <code>service/{s}/product/{p}</code> with
 * their option groups and nodes below them, options below their option group, service level option
 * groups <code>service/{s}/optiongroup/{o}</code>.
 */
public class LinkingUtil {

	/**
	 * Links a whole catalog (as read from a catalog dump or a local file) to the given service.
	 */
	public static void setAllLinksForCatalog(Service service, Catalog catalog) {
		// A null catalog is ignored; a null service is not checked and is dereferenced on the next
		// line.
		if (catalog == null) {
			return;
		}
		// Must run first: the handle the categories and product groups below take from the catalog
		// is built from this parent.
		catalog.setParentHandle(service.getItemHandle());
		setAllLinksforCategories(catalog);
		setProductGroupLinks(service, catalog.getItemHandle(), catalog.getProductGroups());
	}

	/**
	 * Recurses through nested groups; each group's handle is ready once its parent handle is set,
	 * so sub-groups can use it.
	 */
	private static void setProductGroupLinks(Service service, IItemHandle parent, List<ProductGroup> groups) {
		for (ProductGroup group : groups) {
			group.setParentHandle(parent);
			setProductGroupLinks(service, group.getItemHandle(), group.getProductGroups());
			for (Product product : group.getProducts()) {
				// Products get the service, not the group, as parent, so a product's handle does
				// not depend on where it is listed.
				setProductLinks(service, product);
			}
		}
	}

	/**
	 * Links every category of the catalog and the items they hold.
	 */
	public static void setAllLinksforCategories(Catalog catalog) {
		for (Category category : catalog.getCategories()) {
			category.setParentHandle(catalog.getItemHandle());
			// The category's parent handle is set first because the category's own handle is used
			// for its contents.
			setAllLinkForCategory(category);
		}
	}

	/**
	 * Links the items a category holds (option groups and their options, or background sets) to
	 * it.
	 */
	public static void setAllLinkForCategory(Category category) {
		if (category instanceof ImageOptionCategory) {
			ImageOptionCategory c = (ImageOptionCategory) category;
			// Hands the list back to its own setter so whatever the setter does on assignment also
			// runs for groups read from JSON.
			c.setOptionGroups(c.getOptionGroups());
			setOptionGroupHandles(category.getItemHandle(), c.getOptionGroups());
		} else if (category instanceof OrderOptionCategory) {
			OrderOptionCategory c = (OrderOptionCategory) category;
			c.setOptionGroups(c.getOptionGroups());
			setOptionGroupHandles(category.getItemHandle(), c.getOptionGroups());
		} else if (category instanceof BackgroundSetCategory) {
			BackgroundSetCategory c = (BackgroundSetCategory) category;
			c.setBackgroundSets(c.getBackgroundSets());
			for (BackgroundSet set : c.getBackgroundSets()) {
				set.setParentHandle(category.getItemHandle());
				// The backgrounds are passed back through their setter in the same way, after
				// their set's parent handle is in place.
				set.setBackgrounds(set.getBackgrounds());
			}
		}
	}

	/**
	 * Links a product, its option groups with their options and its nodes to the given service.
	 */
	public static void setProductLinks(Service service, Product product) {
		// Set before getItemHandle is called below, since the option groups and nodes take their
		// parent from it.
		product.setParentHandle(service.getItemHandle());
		product.setOptionGroups(product.getOptionGroups());
		setOptionGroupHandles(product.getItemHandle(), product.getOptionGroups());
		// Only print products have nodes to link.
		if (product instanceof PrintProduct) {
			for (Node node : ((PrintProduct) product).getNodes()) {
				node.setParentHandle(product.getItemHandle());
			}
		}
	}

	/**
	 * Links a service level option group and its options to its service.
	 */
	public static void setServiceOptionGroupLinks(Service service, ServiceLevelOptionGroup group) {
		// Unlike the other option groups, this one gets its parent item set explicitly, in
		// addition to its parent handle.
		group.setParentItem(service);
		group.setParentHandle(service.getItemHandle());
		setOptionLinks(group);
	}

	private static void setOptionGroupHandles(IItemHandle parent, List<? extends OptionGroup<?>> groups) {
		for (OptionGroup<?> group : groups) {
			// The group's parent handle comes before setOptionLinks, which reads the group's
			// handle for its options.
			group.setParentHandle(parent);
			setOptionLinks(group);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void setOptionLinks(OptionGroup group) {
		// Raw types let groups with any option type pass through one method; the options are
		// re-set, then each gets the group's handle as parent.
		group.setOptions(group.getOptions());
		for (Option option : (List<Option>) group.getOptions()) {
			option.setParentHandle(group.getItemHandle());
		}
	}
}
