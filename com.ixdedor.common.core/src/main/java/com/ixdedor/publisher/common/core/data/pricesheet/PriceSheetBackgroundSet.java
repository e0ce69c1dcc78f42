/*
 * A plain bean pairing a catalog background set handle with a display name and this sheet's price;
 * it has no logic.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.ixdedor.common.core.IItemHandle;

/**
 * A background set of a catalog (by its handle) offered on a price sheet at this sheet's price.
 */
public class PriceSheetBackgroundSet {

	/**
	 * PriceSheet.getServiceIDs reads this handle to find the set's service; a null handle is
	 * skipped there.
	 */
	private IItemHandle catalogItemHandle;
	private String name;
	private float price;

	public IItemHandle getCatalogItemHandle() {
		return catalogItemHandle;
	}

	public void setCatalogItemHandle(IItemHandle catalogItemHandle) {
		this.catalogItemHandle = catalogItemHandle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
