/*
 * A PriceSheetItem over a NonPrintProduct that adds no state and only reports NON_PRINT_PRODUCT as
 * its product type.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.ixdedor.common.core.data.lab.NonPrintProduct;
import com.ixdedor.common.core.data.support.ProductType;

/**
 * A product without images (a service, a frame, ...).
 */
public class PriceSheetNonPrintProduct extends PriceSheetItem<NonPrintProduct> {

	@Override
	public ProductType getProductType() {
		return ProductType.NON_PRINT_PRODUCT;
	}
}
