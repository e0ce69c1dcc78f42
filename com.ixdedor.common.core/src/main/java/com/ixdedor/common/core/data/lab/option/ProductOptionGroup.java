/*
 * Binds an option group to a product as its parent and reports the PRODUCT level.
 */
package com.ixdedor.common.core.data.lab.option;

import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;

/**
 * An option group of a product; its parent is the product.
 */
public class ProductOptionGroup extends OptionGroup<Product> {

	@Override
	public OptionGroupType getType() {
		return OptionGroupType.PRODUCT;
	}
}
