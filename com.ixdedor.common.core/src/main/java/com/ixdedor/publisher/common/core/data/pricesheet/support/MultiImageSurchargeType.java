/*
 * Lists the three ways extra images in a package are charged. Each constant holds an explicit id,
 * a hyphenated value string and a description, returned by the IDescriptiveEnum getters.
 */
package com.ixdedor.publisher.common.core.data.pricesheet.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * How additional images in a package are charged.
 */
public enum MultiImageSurchargeType implements IDescriptiveEnum {

	/**
	 * Ids 0 to 2 are fixed here and not derived from ordinal(), so any new constant must bring its
	 * own unused id and value string.
	 */
	PER_IMAGE(0, "per-image", "Per Additional Image"),
	FLAT(1, "flat", "Flat Amount"),
	NO_SURCHARGE(2, "no-surcharge", "No Surcharge");

	private final int id;
	private final String value;
	private final String description;

	private MultiImageSurchargeType(int id, String value, String description) {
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
