/*
 * Tags the order target; Jackson names this subtype OrderLevelAttributeSet.
 */
package com.ixdedor.common.core.data.lab.option;

/**
 * The attribute values an option sets on the whole order.
 */
public class OrderLevelAttributeSet extends OptionAttributeSet {

	@Override
	public String getType() {
		return "Order";
	}
}
