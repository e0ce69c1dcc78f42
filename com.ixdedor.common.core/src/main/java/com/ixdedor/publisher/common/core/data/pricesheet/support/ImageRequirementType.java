/*
 * Lists the three image rules for multi-image products. Each constant carries an explicit id, a
 * value string and a description, served through IDescriptiveEnum; the ids run 0 to 2 in
 * declaration order.
 */
package com.ixdedor.publisher.common.core.data.pricesheet.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Which images a product made of several images may be ordered with.
 */
public enum ImageRequirementType implements IDescriptiveEnum {

	/**
	 * getID returns these fixed numbers rather than ordinal(), so moving a constant keeps its id,
	 * while changing an id or value changes what getID or getValue report for it.
	 */
	ANY(0, "any", "Any Images"),
	SAME(1, "same", "Same Image"),
	DIFFERENT(2, "different", "Different Images");

	private final int id;
	private final String value;
	private final String description;

	private ImageRequirementType(int id, String value, String description) {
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
