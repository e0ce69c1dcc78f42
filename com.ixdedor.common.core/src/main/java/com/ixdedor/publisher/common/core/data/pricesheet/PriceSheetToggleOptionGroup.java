/*
 * An on/off price sheet option group that adds no state of its own and only reports BOOLEAN as its
 * option type.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.ixdedor.common.core.data.support.DataFieldType;

/**
 * An option group the customer turns on or off.
 */
public class PriceSheetToggleOptionGroup extends AbstractPriceSheetOptionGroup {

	@Override
	public DataFieldType getOptionType() {
		return DataFieldType.BOOLEAN;
	}
}
