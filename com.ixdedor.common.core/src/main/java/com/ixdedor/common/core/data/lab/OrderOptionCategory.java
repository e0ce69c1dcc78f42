/*
 * Makes a category of order-level option groups that points each group back at itself when the
 * list is assigned, and exposes that list to Category.contains through getChildren.
 */
package com.ixdedor.common.core.data.lab;

import java.util.ArrayList;
import java.util.List;

import com.ixdedor.common.core.IOptionGroupContainer;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.support.CategoryType;

/**
 * A category of option groups that apply to a whole order.
 */
public class OrderOptionCategory extends Category implements IOptionGroupContainer<OrderLevelOptionGroup> {

	/**
	 * Starts empty, so getChildren and contains work before any setter call.
	 */
	private List<OrderLevelOptionGroup> optionGroups = new ArrayList<OrderLevelOptionGroup>();

	@Override
	public CategoryType getCategoryType() {
		return CategoryType.ORDER;
	}

	public List<OrderLevelOptionGroup> getOptionGroups() {
		return optionGroups;
	}

	/**
	 * Sets the option groups and makes this category their parent.
	 */
	public void setOptionGroups(List<OrderLevelOptionGroup> optionGroups) {
		// Keeps the given list itself. Groups added to it later get no parent, and a null list is
		// stored before the loop throws NullPointerException.
		this.optionGroups = optionGroups;
		for (OrderLevelOptionGroup og : optionGroups) {
			og.setParentItem(this);
		}
	}

	@Override
	public List<?> getChildren() {
		// The same list object as getOptionGroups, so Category.contains searches these groups.
		return optionGroups;
	}
}
