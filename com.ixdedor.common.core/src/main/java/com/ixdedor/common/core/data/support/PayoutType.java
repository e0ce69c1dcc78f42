/*
 * Lists the payout methods, with the id, value and description DescriptiveEnumRegistry finds them
 * by.
 */
package com.ixdedor.common.core.data.support;

/**
 * How the studio is paid out.
 */
public enum PayoutType implements IDescriptiveEnum {
	/**
	 * The only constant, so getEnumForId answers null for any id but 0.
	 */
	DIRECT_DEPOSIT(0, "directDeposit", "Direct Deposit");

	private final int id;
	private final String value;
	private final String description;

	private PayoutType(int id, String value, String description) {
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
