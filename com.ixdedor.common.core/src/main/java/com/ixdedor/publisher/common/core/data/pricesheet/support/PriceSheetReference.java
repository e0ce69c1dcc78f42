/*
 * Holds the summary of a price sheet for list views. Identity and handle come from
 * AbstractIntegerIdentityHandleItem, and getItemType supplies PriceSheet.ITEM_TYPE, so the handle
 * takes the price sheet form. PriceSheetJsonTest reads this class straight from a full sheet's
 * JSON and gets pricesheet/0 for a sheet whose id was never set. Most fields are plain bean
 * properties filled by the JSON reader. backgrounds has no setter and is filled only by the
 * reader.
 */
package com.ixdedor.publisher.common.core.data.pricesheet.support;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.support.ItemType;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;

/**
 * A price sheet as listed by the server: read from the same JSON as the full price sheet,
 * keeping what the list shows. The services whose products the sheet uses and whether it has
 * backgrounds are written by the price sheet itself; the number of galleries that use it and
 * whether it is still active (not archived) come from the server.
 */
public class PriceSheetReference extends AbstractIntegerIdentityHandleItem {

	private String name;
	private Date lastModified;
	/**
	 * Stays 0 when the JSON has no count.
	 */
	private int numGalleries;
	/**
	 * Null when absent. getServiceIDs hands back this array itself, so changes to it show in this
	 * object.
	 */
	private int[] serviceIDs;
	@JsonProperty("backgrounds")
	private boolean backgrounds;
	/**
	 * Starts true, so an entry whose JSON lacks the flag counts as active.
	 */
	private boolean active = true;

	/**
	 * @return the item type of price sheets, as this is one
	 */
	@Override
	@JsonIgnore
	public ItemType<? extends IItem> getItemType() {
		return PriceSheet.ITEM_TYPE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public int getNumGalleries() {
		return numGalleries;
	}

	public void setNumGalleries(int numGalleries) {
		this.numGalleries = numGalleries;
	}

	public int[] getServiceIDs() {
		return serviceIDs;
	}

	public void setServiceIDs(int[] serviceIDs) {
		this.serviceIDs = serviceIDs;
	}

	public boolean hasBackgrounds() {
		return backgrounds;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
