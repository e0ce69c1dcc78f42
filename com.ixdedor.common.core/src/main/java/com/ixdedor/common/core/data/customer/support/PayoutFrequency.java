/*
 * Enum of payout frequencies, each with a numeric id for storage, a short value and a display
 * description.
 */
package com.ixdedor.common.core.data.customer.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * How often a customer's proceeds are paid out; the payout settings store the id.
 */
public enum PayoutFrequency implements IDescriptiveEnum {
	/**
	 * PayoutSettings stores these ids, not ordinals. Changing an id changes the meaning of stored
	 * settings, while reordering the constants does not.
	 */
	WEEKLY(1, "weekly", "Weekly"),
	BIWEEKLY(2, "biweekly", "Every two weeks"),
	MONTHLY(3, "monthly", "Monthly");

	private final int id;
	private final String value;
	private final String description;

	private PayoutFrequency(int id, String value, String description) {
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
