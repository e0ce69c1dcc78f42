/*
 * Identifies a gallery order by its integer identity and records the customer who placed it.
 */
package com.ixdedor.common.core.data.order;

import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * The part of a customer's order that was placed in one gallery.
 */
public class GalleryOrder extends AbstractIntegerIdentityItem {

	/**
	 * Item-type key "galleryorder" for gallery orders.
	 */
	public static final ItemType<GalleryOrder> ITEM_TYPE = new ItemType<GalleryOrder>(GalleryOrder.class, "galleryorder");

	private String customerID;

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}
}
