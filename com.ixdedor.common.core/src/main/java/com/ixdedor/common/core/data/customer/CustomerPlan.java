/*
 * Plain bean of the customer's plan as the server sends it. It computes nothing: active is not
 * derived from the expiration date and stays whatever was set.
 */
package com.ixdedor.common.core.data.customer;

import java.util.Date;

/**
 * The plan a customer has bought: its rates and fee, and until when it runs. Whether it is active
 * is the server's answer; publishing requires an active plan.
 */
public class CustomerPlan {

	private String name;
	private boolean active;
	/**
	 * May be null. Nothing here compares it with the current time.
	 */
	private Date expirationDate;
	/**
	 * The rates and the fee are stored as given, as doubles with no range check. This class fixes
	 * no unit, so a value such as 0.05 is interpreted only by the code that uses it.
	 */
	private double processingRate;
	private double commissionRate;
	private double transactionFee;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public double getProcessingRate() {
		return processingRate;
	}

	public void setProcessingRate(double processingRate) {
		this.processingRate = processingRate;
	}

	public double getCommissionRate() {
		return commissionRate;
	}

	public void setCommissionRate(double commissionRate) {
		this.commissionRate = commissionRate;
	}

	public double getTransactionFee() {
		return transactionFee;
	}

	public void setTransactionFee(double transactionFee) {
		this.transactionFee = transactionFee;
	}
}
