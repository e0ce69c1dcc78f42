/*
 * Describes a priced set of background images inside a background category. The set and its
 * category point at each other: BackgroundSetCategory.setBackgroundSets sets the category, and
 * this class's setBackgrounds sets each background's set. Neither link is written to JSON, so they
 * are rebuilt by those setters after reading.
 */
package com.ixdedor.common.core.data.lab;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixdedor.common.core.IRetirableHandleItem;
import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A set of backgrounds a customer can have put behind the subject, at one price. The images of
 * the set are served at <code>baseUrl/sourceSize/fileName</code>.
 */
public class BackgroundSet extends AbstractIntegerIdentityHandleItem implements IRetirableHandleItem {

	/**
	 * The item type key "backgroundset" identifies this class in item handles.
	 */
	public static final ItemType<BackgroundSet> ITEM_TYPE = new ItemType<BackgroundSet>(BackgroundSet.class, "backgroundset");

	private String name;
	/**
	 * A primitive float, so an unset price reads as 0.0 rather than null.
	 */
	private float price;
	private String baseUrl;
	/**
	 * Nullable, and it makes up the middle path segment of each image URL.
	 */
	private Integer sourceSize;
	private Date retiredOn;
	private BackgroundSetCategory category;
	/**
	 * Starts empty, so getBackgrounds never returns null unless null is passed to setBackgrounds.
	 */
	private List<Background> backgrounds = new ArrayList<Background>();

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

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public Integer getSourceSize() {
		return sourceSize;
	}

	public void setSourceSize(Integer sourceSize) {
		this.sourceSize = sourceSize;
	}

	public Date getRetiredOn() {
		return retiredOn;
	}

	public void setRetiredOn(Date retiredOn) {
		this.retiredOn = retiredOn;
	}

	/**
	 * @return the category that holds this set
	 */
	@JsonIgnore
	public BackgroundSetCategory getCategory() {
		return category;
	}

	/**
	 * Ignored by JSON; BackgroundSetCategory.setBackgroundSets is what fills it.
	 */
	@JsonIgnore
	public void setCategory(BackgroundSetCategory category) {
		this.category = category;
	}

	/**
	 * Returns the live list. Backgrounds added to it directly do not get this set as their set.
	 */
	public List<Background> getBackgrounds() {
		return backgrounds;
	}

	/**
	 * Sets the backgrounds and makes this set their set.
	 */
	public void setBackgrounds(List<Background> backgrounds) {
		// The given list itself is kept, not copied. A null list is stored first and then the loop
		// throws NullPointerException.
		this.backgrounds = backgrounds;
		for (Background b : backgrounds) {
			b.setBackgroundSet(this);
		}
	}
}
