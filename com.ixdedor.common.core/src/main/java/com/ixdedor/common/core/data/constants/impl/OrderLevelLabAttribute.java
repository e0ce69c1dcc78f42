package com.ixdedor.common.core.data.constants.impl;

/**
 * A lab attribute of an order.
 */
public class OrderLevelLabAttribute extends AbstractLabAttribute {
}
