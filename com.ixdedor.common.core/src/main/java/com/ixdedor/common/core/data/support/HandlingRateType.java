/*
 * Lists the two ways a handling charge is computed, each with the id, value and description that
 * DescriptiveEnumRegistry looks it up by.
 */
package com.ixdedor.common.core.data.support;

/**
 * How the handling charge is computed: a fixed amount or a percent of the order.
 */
public enum HandlingRateType implements IDescriptiveEnum {
	/**
	 * getEnumForId(HandlingRateType.class, 0) returns this constant, and so does the text "fixed".
	 */
	FIXED(0, "fixed", "Fixed Amount"),
	PERCENT(1, "percent", "Percent of Order");

	private final int id;
	private final String value;
	private final String description;

	private HandlingRateType(int id, String value, String description) {
		this.id = id;
		this.value = value;
		this.description = description;
	}

	public int getID() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
