/*
 * Serves as the abstract base of catalog categories, adding a name and a kind. Jackson writes the
 * subclass name into "@type" and uses it to pick ImageOptionCategory, OrderOptionCategory or
 * BackgroundSetCategory on reading. Subclasses override getChildren to return their own live list,
 * and contains searches whatever getChildren returns.
 */
package com.ixdedor.common.core.data.lab;

import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A category of a catalog. Its kind ({@link #getCategoryType()}) decides what it holds: image
 * option groups, order option groups or background sets. All kinds share the item type
 * "category".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = ImageOptionCategory.class, name = "ImageOptionCategory"),
		@JsonSubTypes.Type(value = OrderOptionCategory.class, name = "OrderOptionCategory"),
		@JsonSubTypes.Type(value = BackgroundSetCategory.class, name = "BackgroundSetCategory") })
public abstract class Category extends AbstractIntegerIdentityHandleItem {

	// Shared by every subclass, so handles cannot tell the kinds apart; getCategoryType or the
	// class does that.
	public static final ItemType<Category> ITEM_TYPE = new ItemType<Category>(Category.class, "category");

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the kind of this category
	 */
	public abstract CategoryType getCategoryType();

	/**
	 * @return the live list of the items this category holds (option groups or background sets)
	 */
	@JsonIgnore
	public List<?> getChildren() {
		// The default is the immutable empty list, so for a subclass that does not override it,
		// contains is always false.
		return Collections.emptyList();
	}

	/**
	 * @return whether this category directly holds the given item
	 */
	public boolean contains(Object o) {
		// Uses the list's contains, so matching follows the children's equals.
		return getChildren().contains(o);
	}
}
