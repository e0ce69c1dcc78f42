/*
 * Holds a list of price sheet items together with an index, both set by the single constructor and
 * returned as stored by the two getters.
 */
package com.ixdedor.client.publisher.dnd;

import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;

import java.util.List;

/**
 * Container object for the search result of a PriceSheetItem search.
 */
public class PriceSheetItemSearchResult {

	private List<PriceSheetItem> items = null;
	private int index = -1;
	
	public PriceSheetItemSearchResult(List<PriceSheetItem> items, int index) {
		this.items = items;
		this.index = index;
	}
	
	public List<PriceSheetItem> getItems() {
		return this.items;
	}
	
	public int getIndex() {
		return this.index;
	}
}
