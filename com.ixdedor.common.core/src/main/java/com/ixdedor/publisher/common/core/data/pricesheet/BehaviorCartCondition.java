/*
 * The CART condition kind; it carries only the threshold amount.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.ixdedor.publisher.common.core.data.pricesheet.support.BehaviorConditionType;

/**
 * Met when the cart holds at least the minimum amount.
 */
public class BehaviorCartCondition extends BehaviorCondition {

	/**
	 * Starts at 0, but as a boxed Float it can still be set to null through the setter.
	 */
	private Float minCartAmount = 0f;

	@Override
	public BehaviorConditionType getConditionType() {
		return BehaviorConditionType.CART;
	}

	public Float getMinCartAmount() {
		return minCartAmount;
	}

	public void setMinCartAmount(Float minCartAmount) {
		this.minCartAmount = minCartAmount;
	}
}
