package com.ixdedor.common.core.data.order;

/**
 * A customer's order as loaded on its own.
 */
public class Order extends OrderReference {

}
