/*
 * Holds a sheet's product categories, option categories and background sets, and derives two JSON
 * values from them. One is the ascending list of service ids its catalog handles point to; the
 * other says whether it offers backgrounds. getServiceIDs walks every category item, including
 * items nested in packages, then the option groups and the background sets. It gathers the ids in
 * a TreeSet, so duplicates collapse. The lists are returned and replaced as they are, so callers
 * edit them in place, and iteration sees those edits.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A price sheet: the categories of products and packages a gallery sells, its image and order
 * option categories and its background sets, each priced for this sheet. Iterating a price sheet
 * goes through its categories. Categories named {@value #DEFAULT_CATEGORY} and
 * {@value #BACKGROUND_CATEGORY} are the built-in ones that hold items before the user makes
 * categories of his own.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public class PriceSheet extends AbstractIntegerIdentityHandleItem implements Iterable<PriceSheetCategory> {

	public static final ItemType<PriceSheet> ITEM_TYPE = new ItemType<PriceSheet>(PriceSheet.class, "pricesheet");

	/**
	 * A user category given one of these names counts as built-in in
	 * containsDefaultCategoriesOnly.
	 */
	public static final String DEFAULT_CATEGORY = "iq_default_category";
	public static final String BACKGROUND_CATEGORY = "iq_background_category";

	private String name;
	private String reference;
	private JobType jobType = JobType.NONE;
	private Date lastModified;
	/**
	 * All three lists start empty. The setters accept any list, and a null one makes the loops
	 * below throw NullPointerException.
	 */
	private List<PriceSheetCategory> categories = new ArrayList<PriceSheetCategory>();
	private List<PriceSheetOptionCategory> optionCategories = new ArrayList<PriceSheetOptionCategory>();
	private List<PriceSheetBackgroundSet> backgroundSets = new ArrayList<PriceSheetBackgroundSet>();

	public PriceSheet() {
	}

	public PriceSheet(String name) {
		this.name = name;
	}

	/**
	 * @return whether every category is a built-in one
	 */
	public boolean containsDefaultCategoriesOnly() {
		for (PriceSheetCategory category : categories) {
			// Any other name, including a null one, returns false at once. A sheet with no
			// categories returns true.
			if (!DEFAULT_CATEGORY.equals(category.getName()) && !BACKGROUND_CATEGORY.equals(category.getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the first category with the given name, or null
	 */
	public PriceSheetCategory getCategory(String name) {
		for (PriceSheetCategory category : categories) {
			// A null name throws NullPointerException once at least one category exists. With no
			// categories, null is returned.
			if (name.equals(category.getName())) {
				return category;
			}
		}
		return null;
	}

	/**
	 * @return the items of all categories, in order (the items inside packages are not listed
	 *         separately)
	 */
	@JsonIgnore
	public List<PriceSheetItem<Product>> getAllPriceSheetItems() {
		// Builds a new list on each call, so adding to it leaves the sheet unchanged. The items in
		// it are still the sheet's own objects.
		List<PriceSheetItem<Product>> all = new ArrayList<PriceSheetItem<Product>>();
		for (PriceSheetCategory category : categories) {
			all.addAll(category.getItems());
		}
		return all;
	}

	/**
	 * @return the ids of the services whose catalogs the sheet's products, packaged products,
	 *         option groups and background sets come from, in ascending order
	 */
	@JsonProperty("serviceIDs")
	public int[] getServiceIDs() {
		// The TreeSet keeps ids unique and ascending; for example, handles to services 7, 3 and 7
		// give [3, 7].
		Set<Integer> ids = new TreeSet<Integer>();
		// Each item adds its own handle and its option groups; a package also adds its nested
		// items, recursively.
		for (PriceSheetItem<Product> item : getAllPriceSheetItems()) {
			addServiceIDs(ids, item);
		}
		// Option categories are walked separately because their groups sit outside any category
		// item.
		for (PriceSheetOptionCategory category : optionCategories) {
			for (AbstractPriceSheetOptionGroup group : category.getOptionGroups()) {
				addServiceID(ids, group.getCatalogOptionGroupHandle());
			}
		}
		for (PriceSheetBackgroundSet set : backgroundSets) {
			addServiceID(ids, set.getCatalogItemHandle());
		}
		// Unboxes into a plain int array. An empty set gives an empty array, never null.
		int[] result = new int[ids.size()];
		int i = 0;
		for (Integer id : ids) {
			result[i++] = id;
		}
		return result;
	}

	/**
	 * Package nesting must be acyclic, because the recursion follows each package's items without
	 * tracking which ones it has visited.
	 */
	private static void addServiceIDs(Set<Integer> ids, PriceSheetItem<Product> item) {
		addServiceID(ids, item.getCatalogItemHandle());
		for (AbstractPriceSheetOptionGroup group : item.getOptions()) {
			addServiceID(ids, group.getCatalogOptionGroupHandle());
		}
		// Only packages hold nested items, so only they are descended into. A package's own
		// options were read just above.
		if (item instanceof PriceSheetPackage) {
			for (PriceSheetItem<Product> packaged : ((PriceSheetPackage) item).getItems()) {
				addServiceIDs(ids, packaged);
			}
		}
	}

	private static void addServiceID(Set<Integer> ids, IItemHandle handle) {
		// Asks the handle for its identifier under the Service item type's URI. A null handle, or
		// a handle that returns null there, adds nothing.
		String id = handle == null ? null : handle.getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI());
		if (id != null) {
			try {
				// A non-numeric identifier is dropped without error. For example, "12" adds 12 and
				// "abc" adds nothing.
				ids.add(Integer.valueOf(id));
			} catch (NumberFormatException e) {
				// not a service of this server
			}
		}
	}

	/**
	 * @return whether the sheet offers background sets
	 */
	@JsonProperty("backgrounds")
	public boolean hasBackgrounds() {
		// Written to JSON as "backgrounds"; it is true once any background set exists.
		return !backgroundSets.isEmpty();
	}

	@Override
	public Iterator<PriceSheetCategory> iterator() {
		// Walks the live categories list in order, so a for-each over a sheet visits the same
		// objects that getCategories returns.
		return categories.iterator();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public JobType getJobType() {
		return jobType;
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public List<PriceSheetCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<PriceSheetCategory> categories) {
		this.categories = categories;
	}

	public List<PriceSheetOptionCategory> getOptionCategories() {
		return optionCategories;
	}

	public void setOptionCategories(List<PriceSheetOptionCategory> optionCategories) {
		this.optionCategories = optionCategories;
	}

	public List<PriceSheetBackgroundSet> getBackgroundSets() {
		return backgroundSets;
	}

	public void setBackgroundSets(List<PriceSheetBackgroundSet> backgroundSets) {
		this.backgroundSets = backgroundSets;
	}
}
