/*
 * Lists the kinds of photo job. Each has a numeric id, a lowercase hyphenated value and a display
 * label exposed through IDescriptiveEnum.
 */
package com.ixdedor.common.core.data.gallery.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Kind of photo job a gallery, price sheet or discount is meant for; NONE means any.
 */
public enum JobType implements IDescriptiveEnum {

	/**
	 * NONE takes id 0, and its label is the only one wrapped in dashes.
	 */
	NONE(0, "none", "--None--"),
	PORTRAIT(1, "portrait", "Portrait"),
	WEDDING(2, "wedding", "Wedding"),
	/**
	 * The two underclass entries differ only by season, in both value and label.
	 */
	UNDERCLASS_FALL(3, "underclass-fall", "Underclass Fall"),
	UNDERCLASS_SPRING(4, "underclass-spring", "Underclass Spring"),
	SENIOR(5, "senior", "Senior"),
	SPORT(6, "sport", "Sport"),
	EVENT(7, "event", "Event");

	private final int id;
	private final String value;
	private final String description;

	private JobType(int id, String value, String description) {
		this.id = id;
		this.value = value;
		this.description = description;
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
