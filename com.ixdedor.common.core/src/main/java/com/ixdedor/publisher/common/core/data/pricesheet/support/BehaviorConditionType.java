/*
 * Lists the two kinds of behavior condition. Each constant carries a fixed numeric id, a lowercase
 * value string and a display description, all returned unchanged by the IDescriptiveEnum getters.
 */
package com.ixdedor.publisher.common.core.data.pricesheet.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Kind of condition that enables a price sheet category.
 */
public enum BehaviorConditionType implements IDescriptiveEnum {

	/**
	 * getID returns the number given here, not ordinal(), so reordering constants leaves getID
	 * unchanged, but editing an id or value changes what every caller sees.
	 */
	CART(0, "cart", "Cart Amount"),
	CATEGORY(1, "category", "Category Selection");

	private final int id;
	private final String value;
	private final String description;

	private BehaviorConditionType(int id, String value, String description) {
		this.id = id;
		this.value = value;
		this.description = description;
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
