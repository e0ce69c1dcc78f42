/*
 * Lists the two category selection modes. Each constant holds an explicit id, a lowercase value
 * string and a description, which the IDescriptiveEnum getters return as given.
 */
package com.ixdedor.publisher.common.core.data.pricesheet.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * How many items a customer may pick from a price sheet category.
 */
public enum CategorySelectionType implements IDescriptiveEnum {

	/**
	 * MULTIPLE is id 0 and SINGLE id 1 because they are written here, independent of declaration
	 * order. Keep ids and values unique across constants.
	 */
	MULTIPLE(0, "multiple", "Any Number of Items"),
	SINGLE(1, "single", "One Item Only");

	private final int id;
	private final String value;
	private final String description;

	private CategorySelectionType(int id, String value, String description) {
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
