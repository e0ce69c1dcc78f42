/*
 * Carries one payout batch record as three nullable values.
 */
package com.ixdedor.common.core.data.order;

import java.util.Date;

/**
 * One payout batch: its date, its fee and the amount paid out.
 */
public class BatchInformation {

	private Date batchDate;
	/**
	 * Boxed Doubles, so an absent fee or payout reads as null rather than 0.
	 */
	private Double batchFee;
	private Double payout;

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public Double getBatchFee() {
		return batchFee;
	}

	public void setBatchFee(Double batchFee) {
		this.batchFee = batchFee;
	}

	public Double getPayout() {
		return payout;
	}

	public void setPayout(Double payout) {
		this.payout = payout;
	}
}
