/*
 * Holds a catalog's name, dates, product groups and categories, and builds the item handles of its
 * parent service and of its two child lists. Unlike the category and set classes, its list setters
 * set no back-reference on the items. The handle methods start from the inherited getItemHandle or
 * getParentHandle, so they depend on this item's handle being set up.
 */
package com.ixdedor.common.core.data.lab;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.IRetirableHandleItem;
import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A catalog of a service: a tree of product groups (with their products) and of categories (image
 * options, order options, background sets). Its parent is the service, so its handle is
 * <code>service/{s}/catalog/{id}</code>.
 */
public class Catalog extends AbstractIntegerIdentityHandleItem implements IRetirableHandleItem {

	/**
	 * The item type key "catalog" identifies this class in item handles.
	 */
	public static final ItemType<Catalog> ITEM_TYPE = new ItemType<Catalog>(Catalog.class, "catalog");

	private String name;
	private Date lastModified;
	private Date retiredOn;
	/**
	 * Both lists start empty and are replaced as given by their setters, with no copy and no
	 * parent link.
	 */
	private List<ProductGroup> productGroups = new ArrayList<ProductGroup>();
	private List<Category> categories = new ArrayList<Category>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public Date getRetiredOn() {
		return retiredOn;
	}

	public void setRetiredOn(Date retiredOn) {
		this.retiredOn = retiredOn;
	}

	public List<ProductGroup> getProductGroups() {
		return productGroups;
	}

	public void setProductGroups(List<ProductGroup> productGroups) {
		this.productGroups = productGroups;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	/**
	 * @return the handle of the service this catalog belongs to (its parent)
	 */
	@JsonIgnore
	public IItemHandle getServiceHandle() {
		// Delegates to the inherited parent handle; ignored by JSON so it is not written as a
		// property.
		return getParentHandle();
	}

	/**
	 * @return the handle of this catalog's product group list
	 */
	@JsonIgnore
	public IItemHandle getProductGroupHandle() {
		// Appends a ProductGroup handle with an empty id to this catalog's own handle. The empty
		// id names the list rather than any single group.
		return getItemHandle().append(new ItemHandle(ProductGroup.ITEM_TYPE, ""));
	}

	/**
	 * @return the handle of this catalog's category list
	 */
	@JsonIgnore
	public IItemHandle getCategoriesHandle() {
		// Uses the shared Category item type, so one handle covers image, order and background
		// categories alike.
		return getItemHandle().append(new ItemHandle(Category.ITEM_TYPE, ""));
	}
}
