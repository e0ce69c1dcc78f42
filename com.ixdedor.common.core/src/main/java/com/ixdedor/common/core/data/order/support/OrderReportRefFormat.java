/*
 * Offers a single reference-ID format, CONCISE, with ID 0.
 */
package com.ixdedor.common.core.data.order.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * How an order report lists reference IDs; the value is sent as the report's format header.
 */
public enum OrderReportRefFormat implements IDescriptiveEnum {
	/**
	 * Its value "concise" is what goes in the header; the description is the label.
	 */
	CONCISE(0, "concise", "Concise");

	private final int id;
	private final String value;
	private final String description;

	private OrderReportRefFormat(int id, String value, String description) {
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
