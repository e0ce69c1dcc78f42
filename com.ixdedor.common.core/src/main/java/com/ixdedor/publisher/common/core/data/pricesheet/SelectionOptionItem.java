/*
 * A plain bean for one entry of a selection option group. catalogOptionID ties it to a catalog
 * option, name stays null unless set, and price is a float that starts at 0 and has no range
 * check.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

/**
 * One option of a selection option group on a price sheet: the catalog option (by id) and its
 * price on this sheet.
 */
public class SelectionOptionItem {

	private int catalogOptionID;
	private String name;
	private float price;

	public int getCatalogOptionID() {
		return catalogOptionID;
	}

	public void setCatalogOptionID(int catalogOptionID) {
		this.catalogOptionID = catalogOptionID;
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
