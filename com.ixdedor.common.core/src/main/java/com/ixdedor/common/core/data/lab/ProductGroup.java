/*
 * Models one node of a catalog's product tree: each group keeps its name, its child groups and its
 * products in two lists, so a catalog nests to any depth through productGroups. The two handle
 * methods build the handles of those child lists from this group's own handle, and isEmpty checks
 * both lists at once.
 */
package com.ixdedor.common.core.data.lab;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A group of products in a catalog; groups nest. Its parent is the catalog or the enclosing
 * group.
 */
public class ProductGroup extends AbstractIntegerIdentityHandleItem {

	/**
	 * Item-type key "productgroup"; getProductGroupHandle appends a handle of this type.
	 */
	public static final ItemType<ProductGroup> ITEM_TYPE = new ItemType<ProductGroup>(ProductGroup.class, "productgroup");

	private String name;
	/**
	 * Both lists start empty, so isEmpty and the getters work on a new group; the setters store
	 * the caller's list itself, and a null list makes isEmpty throw.
	 */
	private List<ProductGroup> productGroups = new ArrayList<ProductGroup>();
	private List<Product> products = new ArrayList<Product>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ProductGroup> getProductGroups() {
		return productGroups;
	}

	public void setProductGroups(List<ProductGroup> productGroups) {
		this.productGroups = productGroups;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	/**
	 * @return whether this group holds neither products nor groups
	 */
	@JsonIgnore
	public boolean isEmpty() {
		return productGroups.isEmpty() && products.isEmpty();
	}

	/**
	 * @return the handle of this group's list of nested groups
	 */
	@JsonIgnore
	public IItemHandle getProductGroupHandle() {
		// Computed anew on each call by appending a new ItemHandle of ITEM_TYPE to this group's
		// handle; nothing is cached.
		return getItemHandle().append(new ItemHandle(ITEM_TYPE, ""));
	}

	/**
	 * @return the handle of this group's product list
	 */
	@JsonIgnore
	public IItemHandle getProductHandle() {
		// Built the same way as the group handle, but the appended handle carries
		// Product.ITEM_TYPE.
		return getItemHandle().append(new ItemHandle(Product.ITEM_TYPE, ""));
	}
}
