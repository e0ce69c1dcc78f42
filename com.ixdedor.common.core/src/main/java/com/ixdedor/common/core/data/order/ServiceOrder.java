/*
 * Identifies a service order by its integer identity; it has no fields of its own.
 */
package com.ixdedor.common.core.data.order;

import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * An order a studio placed with a service (lab) to fulfil its customers' orders.
 */
public class ServiceOrder extends AbstractIntegerIdentityItem {

	/**
	 * Item-type key "serviceorder".
	 */
	public static final ItemType<ServiceOrder> ITEM_TYPE = new ItemType<ServiceOrder>(ServiceOrder.class, "serviceorder");
}
