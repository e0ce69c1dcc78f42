/*
 * Three levels, one for each of the three overriding getType methods.
 */
package com.ixdedor.common.core.data.lab.support;

/**
 * The level an option group applies to: a product, each image or the whole order.
 */
public enum OptionGroupType {
	PRODUCT, IMAGE, ORDER
}
