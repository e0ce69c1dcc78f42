/*
 * Stores the settings of a discount code: its kind, amount, minimum, expiry, job type and
 * single-use state. Nothing in the class applies, validates or redeems a discount. Code that does
 * so reads these fields and must keep them consistent. ITEM_TYPE pairs the class with the
 * "discount" key.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import java.util.Date;

import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.support.ItemType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.DiscountType;

/**
 * A discount code: a fixed amount or a percentage off orders of at least the minimum amount,
 * until it expires. A single-use code is redeemed by its first order. A general-use code may be
 * limited to galleries of one job type (NONE: all).
 */
public class Discount extends AbstractIntegerIdentityItem {

	public static final ItemType<Discount> ITEM_TYPE = new ItemType<Discount>(Discount.class, "discount");

	private String code;
	/**
	 * Defaults to FIXED, so amount counts as money off until the type is changed.
	 */
	private DiscountType type = DiscountType.FIXED;
	/**
	 * Its meaning follows type. For example, 10 means 10 off for FIXED and 10 percent off for the
	 * percentage kind.
	 */
	private float amount;
	/**
	 * Starts at 0, a minimum that every order amount meets.
	 */
	private float minAmount;
	/**
	 * Null until set; this class makes no expiry check.
	 */
	private Date expirationDate;
	/**
	 * NONE leaves the code open to galleries of every job type.
	 */
	private JobType jobType = JobType.NONE;
	private boolean singleUse;
	/**
	 * Applies only when singleUse is true. Setting either flag leaves the other unchanged.
	 */
	private boolean singleUseRedeemed;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public DiscountType getType() {
		return type;
	}

	public void setType(DiscountType type) {
		this.type = type;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(float minAmount) {
		this.minAmount = minAmount;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public JobType getJobType() {
		return jobType;
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public boolean isSingleUse() {
		return singleUse;
	}

	public void setSingleUse(boolean singleUse) {
		this.singleUse = singleUse;
	}

	public boolean isSingleUseRedeemed() {
		return singleUseRedeemed;
	}

	public void setSingleUseRedeemed(boolean singleUseRedeemed) {
		this.singleUseRedeemed = singleUseRedeemed;
	}
}
