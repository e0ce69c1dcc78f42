/*
 * Lists the two ways a discount amount is read. Each constant holds an explicit id, a value string
 * and a description, returned unchanged by the IDescriptiveEnum getters.
 */
package com.ixdedor.publisher.common.core.data.pricesheet.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Whether a discount amount is a fixed sum or a percentage.
 */
public enum DiscountType implements IDescriptiveEnum {

	/**
	 * The ids come from these arguments, not from ordinal(), so adding a constant needs its own
	 * unused id and value.
	 */
	FIXED(0, "fixed", "Fixed Amount"),
	PERCENT(1, "percent", "Percent");

	private final int id;
	private final String value;
	private final String description;

	private DiscountType(int id, String value, String description) {
		this.id = id;
		this.value = value;
		this.description = description;
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
