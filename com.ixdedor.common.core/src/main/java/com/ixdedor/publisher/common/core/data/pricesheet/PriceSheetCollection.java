/*
 * A PriceSheetItem over a CollectionProduct whose only behaviour of its own is reporting
 * COLLECTION as its product type.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.support.ProductType;

/**
 * A collection product: several prints of images the customer picks.
 */
public class PriceSheetCollection extends PriceSheetItem<CollectionProduct> {

	@Override
	public ProductType getProductType() {
		return ProductType.COLLECTION;
	}
}
