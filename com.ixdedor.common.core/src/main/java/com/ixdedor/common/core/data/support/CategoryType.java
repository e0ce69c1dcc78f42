/*
 * Three category kinds; IMAGE and ORDER match the option group levels.
 */
package com.ixdedor.common.core.data.support;

/**
 * The kind of a catalog category: option groups per image, per order, or background sets.
 */
public enum CategoryType {
	BACKGROUND, IMAGE, ORDER
}
