/*
 * Lists the delivery choices, with the id, value and description DescriptiveEnumRegistry finds
 * them by.
 */
package com.ixdedor.common.core.data.support;

/**
 * How orders reach the customer.
 */
public enum ShipmentType implements IDescriptiveEnum {
	/**
	 * Ids run 0 to 2 in declaration order; the value, such as "pickup", is the key used in text
	 * lookups.
	 */
	DIRECT(0, "direct", "Ship to Customer"),
	PICKUP(1, "pickup", "Pick up at Studio"),
	CHOICE(2, "choice", "Customer's Choice");

	private final int id;
	private final String value;
	private final String description;

	private ShipmentType(int id, String value, String description) {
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
