package com.ixdedor.client.publisher.dnd;

import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;

/**
 * Container object for the search result of a ProductOption(Group) search.
 */
public class ProductOptionSearchResult {

	/**
	 * Pairs one price sheet item with an index. The constructor always replaces these initial
	 * values.
	 */
	private PriceSheetItem item = null;
	private int index = -1;
	
	public ProductOptionSearchResult(PriceSheetItem item, int index) {
		this.item = item;
		this.index = index;
	}
	
	public PriceSheetItem getItem() {
		return this.item;
	}
	
	public int getIndex() {
		return this.index;
	}
}
