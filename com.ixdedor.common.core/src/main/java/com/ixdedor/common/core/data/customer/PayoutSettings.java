/*
 * Bean of payout settings, created empty inside every Customer. The frequency is kept as a plain
 * int rather than the enum, so an id outside the known ones is stored without complaint.
 */
package com.ixdedor.common.core.data.customer;

import com.ixdedor.common.core.data.support.PayoutType;

/**
 * How and when a customer's proceeds are paid out: the payout type, to whom checks are payable,
 * the minimum amount of a payout and its frequency (the id of a PayoutFrequency).
 */
public class PayoutSettings {

	private PayoutType payoutType;
	private String checksPayableTo;
	/**
	 * A float amount, 0 until set.
	 */
	private float batchMinimum;
	/**
	 * Holds a PayoutFrequency id: 1 weekly, 2 biweekly, 3 monthly. It is 0 until set, which
	 * matches no frequency.
	 */
	private int batchFrequency;

	public PayoutType getPayoutType() {
		return payoutType;
	}

	public void setPayoutType(PayoutType payoutType) {
		this.payoutType = payoutType;
	}

	public String getChecksPayableTo() {
		return checksPayableTo;
	}

	public void setChecksPayableTo(String checksPayableTo) {
		this.checksPayableTo = checksPayableTo;
	}

	public float getBatchMinimum() {
		return batchMinimum;
	}

	public void setBatchMinimum(float batchMinimum) {
		this.batchMinimum = batchMinimum;
	}

	public int getBatchFrequency() {
		return batchFrequency;
	}

	public void setBatchFrequency(int batchFrequency) {
		this.batchFrequency = batchFrequency;
	}
}
