/*
 * Models a price sheet option group in which one of several options is chosen. getOptionType
 * always reports SELECTION. The group keeps a requiredness setting, a per-selection pricing flag
 * and a list of SelectionOptionItem entries, each naming a catalog option and its price.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import java.util.ArrayList;
import java.util.List;

import com.ixdedor.common.core.data.support.DataFieldRequiredness;
import com.ixdedor.common.core.data.support.DataFieldType;

/**
 * An option group whose customer picks one of its options. With per-selection pricing each
 * option item has its own price, otherwise the group's price applies.
 */
public class PriceSheetSelectionOptionGroup extends AbstractPriceSheetOptionGroup {

	private DataFieldRequiredness requiredness;
	private boolean perSelectionPricing;
	/**
	 * Starts as an empty ArrayList, so items can be added through getOptionItems without a null
	 * check. The getter hands back this same list, and setOptionItems replaces it, possibly with
	 * null.
	 */
	private List<SelectionOptionItem> optionItems = new ArrayList<SelectionOptionItem>();

	@Override
	public DataFieldType getOptionType() {
		return DataFieldType.SELECTION;
	}

	public DataFieldRequiredness getRequiredness() {
		return requiredness;
	}

	public void setRequiredness(DataFieldRequiredness requiredness) {
		this.requiredness = requiredness;
	}

	public boolean isPerSelectionPricing() {
		return perSelectionPricing;
	}

	public void setPerSelectionPricing(boolean perSelectionPricing) {
		this.perSelectionPricing = perSelectionPricing;
	}

	public List<SelectionOptionItem> getOptionItems() {
		return optionItems;
	}

	public void setOptionItems(List<SelectionOptionItem> optionItems) {
		this.optionItems = optionItems;
	}
}
