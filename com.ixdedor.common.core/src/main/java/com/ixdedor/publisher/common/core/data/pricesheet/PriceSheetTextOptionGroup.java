/*
 * A price sheet option group whose getOptionType always answers TEXT and which holds one free-text
 * value, null until setValue is called.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.ixdedor.common.core.data.support.DataFieldType;

/**
 * An option group whose customer enters a text (e.g. a personalization).
 */
public class PriceSheetTextOptionGroup extends AbstractPriceSheetOptionGroup {

	private String value;

	@Override
	public DataFieldType getOptionType() {
		return DataFieldType.TEXT;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
