/*
 * A named, ordered list of price sheet items with behaviors. PriceSheet holds these as its
 * categories, and items can name one as their parent through IPriceSheetItemContainer. Besides the
 * integer id from its base class, it carries a random UUID string.
 * BehaviorCategorySelectionCondition can copy that key before any id exists. getAllPriceSheetItems
 * and getServiceIDs in PriceSheet read the items list.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.publisher.common.core.data.pricesheet.support.CategorySelectionType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.IPriceSheetItemContainer;

/**
 * A category of products and packages on a price sheet. Its behaviors enable it only under
 * conditions (a cart amount, an item bought from another category). The object ID is given when
 * the category is created, so conditions can name a category the server has not stored yet.
 */
public class PriceSheetCategory extends AbstractIntegerIdentityItem implements IPriceSheetItemContainer {

	/**
	 * Every new instance draws a fresh UUID, including one created while JSON is read. The setter
	 * then replaces it whenever the JSON carries a stored value.
	 */
	private String objectID = UUID.randomUUID().toString();
	private String name;
	/**
	 * Defaults to MULTIPLE.
	 */
	private CategorySelectionType selectionType = CategorySelectionType.MULTIPLE;
	/**
	 * Adding items here does not set their parent; PriceSheetItem.setParent must be called
	 * separately.
	 */
	private List<PriceSheetItem<Product>> items = new ArrayList<PriceSheetItem<Product>>();
	private List<PriceSheetBehavior> behaviors = new ArrayList<PriceSheetBehavior>();

	public PriceSheetCategory() {
	}

	public PriceSheetCategory(String name) {
		this.name = name;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CategorySelectionType getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(CategorySelectionType selectionType) {
		this.selectionType = selectionType;
	}

	@Override
	public List<PriceSheetItem<Product>> getItems() {
		return items;
	}

	public void setItems(List<PriceSheetItem<Product>> items) {
		this.items = items;
	}

	/**
	 * Returns the live list; behaviors added to it belong to this category.
	 */
	public List<PriceSheetBehavior> getBehaviors() {
		return behaviors;
	}

	public void setBehaviors(List<PriceSheetBehavior> behaviors) {
		this.behaviors = behaviors;
	}
}
