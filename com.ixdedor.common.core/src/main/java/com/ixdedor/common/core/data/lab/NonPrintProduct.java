/*
 * Makes a product with no fields of its own that reports itself as NON_PRINT_PRODUCT.
 */
package com.ixdedor.common.core.data.lab;

import com.ixdedor.common.core.data.support.ProductType;

/**
 * A product that is not printed from the customer's images.
 */
public class NonPrintProduct extends Product {

	@Override
	public ProductType getProductType() {
		return ProductType.NON_PRINT_PRODUCT;
	}
}
