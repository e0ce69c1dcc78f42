/*
 * Groups option groups under a name and a CategoryType, and sits in PriceSheet's list of option
 * categories. PriceSheet.getServiceIDs reads the catalog handle of each group. It refers to its
 * sheet through a handle, not an object reference.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import java.util.ArrayList;
import java.util.List;

import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.support.CategoryType;

/**
 * A category of image options or of order options on a price sheet.
 */
public class PriceSheetOptionCategory extends AbstractIntegerIdentityItem {

	private String name;
	/**
	 * Null until set.
	 */
	private CategoryType type;
	private IItemHandle parentHandle;
	private List<AbstractPriceSheetOptionGroup> optionGroups = new ArrayList<AbstractPriceSheetOptionGroup>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CategoryType getType() {
		return type;
	}

	public void setType(CategoryType type) {
		this.type = type;
	}

	/**
	 * @return the handle of the price sheet that holds the category
	 */
	public IItemHandle getParentHandle() {
		return parentHandle;
	}

	public void setParentHandle(IItemHandle parentHandle) {
		this.parentHandle = parentHandle;
	}

	public List<AbstractPriceSheetOptionGroup> getOptionGroups() {
		return optionGroups;
	}

	public void setOptionGroups(List<AbstractPriceSheetOptionGroup> optionGroups) {
		this.optionGroups = optionGroups;
	}
}
