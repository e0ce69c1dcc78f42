/*
 * Sets retirement dates on catalog items and leaves any date already set untouched. retireItem
 * dispatches by runtime type to the product, option group or background set helper with the
 * current time, and retiring a product also retires its option groups.
 */
package com.ixdedor.client.catalogeditor.jobs;

import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.OptionGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class ItemRetireUtil {

	/**
	 * Any other type does nothing, and so does null, which fails every instanceof test.
	 */
	public static void retireItem(IItem baseItem){
			if(baseItem instanceof Product && baseItem != null ){
				ItemRetireUtil.setProducAndOptionsRetire((Product)baseItem,
						Calendar.getInstance().getTime());	
			} else if(baseItem instanceof OptionGroup && baseItem != null) {
				ItemRetireUtil.setOptionGroupRetire((OptionGroup)baseItem, Calendar.getInstance().getTime());
			} else if(baseItem instanceof BackgroundSet) {
				ItemRetireUtil.setBackgroundSetRetire((BackgroundSet)baseItem, Calendar.getInstance().getTime());
			}
	}

	public static void setBackgroundSetRetire(BackgroundSet baseItem, Date time) {
		if (baseItem.getRetiredOn() == null) {
			baseItem.setRetiredOn(time);
		}
	}

	/**
	 * Walks the groups recursively: each product not yet retired gets the date along with its
	 * option groups, then the same is applied to the group's subgroups. A product already retired
	 * is skipped, so its option groups keep whatever dates they have.
	 */
	public static void setProductsAndProductGroupsRetire(
			List<ProductGroup> list, Date date) {
		for (ProductGroup productGroup : list) {
			for (Product product : productGroup.getProducts()) {
				if (product.getRetiredOn() == null) {
					product.setRetiredOn(date);
					// also set all of the products option groups retired only if they're not already retired
					ItemRetireUtil.setOptionGroupsRetire(product.getOptionGroups(), date);
				}
			}
			//and then do any Product Groups that are underneath this one
			ItemRetireUtil.setProductsAndProductGroupsRetire(productGroup.getProductGroups(), date);
		}
	}

	/**
	 * Option groups are dated before the product itself; an already retired product is left as is,
	 * together with its option groups.
	 */
	public static void setProducAndOptionsRetire(Product product, Date date) {
		if(product.getRetiredOn() == null ){
			//also set all of the products option groups retired only if they're not already retired
		ItemRetireUtil.setOptionGroupsRetire(product.getOptionGroups(),
				date);
			product.setRetiredOn(date);
		}
	
	}

	/**
	 * Dates only the option groups that have no retirement date yet.
	 */
	public static void setOptionGroupsRetire(List<? extends OptionGroup> list,
			Date date) {
		for (OptionGroup optionGroup : list) {
			if (optionGroup.getRetiredOn() == null) {
				optionGroup.setRetiredOn(date);
			}
		}

	}

	public static void setOptionGroupRetire(OptionGroup optiongroup, Date date) {
		if (optiongroup.getRetiredOn() == null) {
			optiongroup.setRetiredOn(date);
		}
	}

}
