/*
 * Base of the three option group kinds a price sheet prices. Jackson writes the subclass name into
 * an "@type" property and reads it back to choose PriceSheetSelectionOptionGroup,
 * PriceSheetTextOptionGroup or PriceSheetToggleOptionGroup. A new kind needs both a subclass and
 * an entry in that list, or it cannot be read. Subclasses only supply getOptionType.
 * PriceSheet.getServiceIDs reads each group's catalog handle to find the services a sheet depends
 * on.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;
import com.ixdedor.common.core.data.support.DataFieldType;

/**
 * An option group of a catalog (by its handle) as offered on a price sheet, at the price sheet's
 * price. The option group type says whether it applies to a product, to each image or to the
 * order.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = PriceSheetSelectionOptionGroup.class, name = "PriceSheetSelectionOptionGroup"),
		@JsonSubTypes.Type(value = PriceSheetTextOptionGroup.class, name = "PriceSheetTextOptionGroup"),
		@JsonSubTypes.Type(value = PriceSheetToggleOptionGroup.class, name = "PriceSheetToggleOptionGroup") })
public abstract class AbstractPriceSheetOptionGroup {

	// May be null, in which case PriceSheet adds no service id for this group.
	private IItemHandle catalogOptionGroupHandle;
	private String name;
	private OptionGroupType optionGroupType;
	// Held as a float, so a value such as 0.1 is kept only approximately.
	private float price;

	/**
	 * @return the kind of value the customer gives: a selection, a text or a toggle (BOOLEAN)
	 */
	@JsonIgnore
	public abstract DataFieldType getOptionType();

	public IItemHandle getCatalogOptionGroupHandle() {
		return catalogOptionGroupHandle;
	}

	public void setCatalogOptionGroupHandle(IItemHandle catalogOptionGroupHandle) {
		this.catalogOptionGroupHandle = catalogOptionGroupHandle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OptionGroupType getOptionGroupType() {
		return optionGroupType;
	}

	public void setOptionGroupType(OptionGroupType optionGroupType) {
		this.optionGroupType = optionGroupType;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
