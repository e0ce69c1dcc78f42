/*
 * Binds an option group to an order option category as its parent and reports the ORDER level.
 */
package com.ixdedor.common.core.data.lab.option;

import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;

/**
 * An option group that applies to a whole order; it is held by an order option
 * category.
 */
public class OrderLevelOptionGroup extends CatalogLevelOptionGroup<OrderOptionCategory> {

	@Override
	public OptionGroupType getType() {
		return OptionGroupType.ORDER;
	}
}
