/*
 * Names the two image sizes a gallery can be published with, each with an id, a value and a label
 * read through IDescriptiveEnum.
 */
package com.ixdedor.common.core.data.gallery.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Size of the images a gallery is published with.
 */
public enum ImageSize implements IDescriptiveEnum {

	STANDARD(0, "standard", "Standard"),
	/**
	 * The value large-format is hyphenated; ids 0 and 1 follow declaration order.
	 */
	LARGE_FORMAT(1, "large-format", "Large Format");

	private final int id;
	private final String value;
	private final String description;

	private ImageSize(int id, String value, String description) {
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
