/*
 * Lets code handle any holder of price sheet items the same way, through its name and its list of
 * product-typed PriceSheetItem entries.
 */
package com.ixdedor.publisher.common.core.data.pricesheet.support;

import java.util.List;

import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;

/**
 * What holds price sheet items: a category or a package.
 */
public interface IPriceSheetItemContainer {

	List<PriceSheetItem<Product>> getItems();

	String getName();
}
