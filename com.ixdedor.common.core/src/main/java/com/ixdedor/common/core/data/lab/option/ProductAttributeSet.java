/*
 * Tags the product target; Jackson names this subtype ProductAttributeSet.
 */
package com.ixdedor.common.core.data.lab.option;

/**
 * The attribute values an option sets on the product itself.
 */
public class ProductAttributeSet extends OptionAttributeSet {

	@Override
	public String getType() {
		return "Product";
	}
}
