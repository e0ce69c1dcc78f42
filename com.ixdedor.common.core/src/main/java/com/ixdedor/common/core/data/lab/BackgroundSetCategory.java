/*
 * Makes a category that holds background sets, and keeps each set's category link in step when the
 * list is assigned. Its getChildren exposes the same list, so Category.contains searches the
 * background sets.
 */
package com.ixdedor.common.core.data.lab;

import java.util.ArrayList;
import java.util.List;

import com.ixdedor.common.core.data.support.CategoryType;

/**
 * A category of background sets.
 */
public class BackgroundSetCategory extends Category {

	/**
	 * Starts empty, so getChildren and contains work before any setter call.
	 */
	private List<BackgroundSet> backgroundSets = new ArrayList<BackgroundSet>();

	@Override
	public CategoryType getCategoryType() {
		return CategoryType.BACKGROUND;
	}

	public List<BackgroundSet> getBackgroundSets() {
		return backgroundSets;
	}

	/**
	 * Sets the background sets and makes this category their category.
	 */
	public void setBackgroundSets(List<BackgroundSet> backgroundSets) {
		// Stores the list as given, then points each set back here. Sets added to the list later
		// keep whatever category they had.
		this.backgroundSets = backgroundSets;
		for (BackgroundSet set : backgroundSets) {
			set.setCategory(this);
		}
	}

	@Override
	public List<?> getChildren() {
		// The same list object as getBackgroundSets, so changes to either show in both.
		return backgroundSets;
	}
}
