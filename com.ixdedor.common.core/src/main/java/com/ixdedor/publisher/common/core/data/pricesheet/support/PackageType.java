/*
 * Lists the two package kinds. Each constant keeps an explicit id, a value string and a
 * description, returned unchanged through IDescriptiveEnum. PriceSheetJsonTest checks that
 * BUILDYOUROWN survives a JSON round trip together with the package's included units.
 */
package com.ixdedor.publisher.common.core.data.pricesheet.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Kind of package: a fixed set of products or one the customer builds from units.
 */
public enum PackageType implements IDescriptiveEnum {

	/**
	 * STANDARD is 0 and BUILDYOUROWN is 1 by the arguments given here, so the ids do not depend on
	 * declaration order.
	 */
	STANDARD(0, "standard", "Standard"),
	BUILDYOUROWN(1, "build-your-own", "Build Your Own");

	private final int id;
	private final String value;
	private final String description;

	private PackageType(int id, String value, String description) {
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
