/*
 * Names the two kinds of gallery, each with a numeric id, a lowercase value and a display label
 * read through IDescriptiveEnum.
 */
package com.ixdedor.common.core.data.gallery.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Kind of gallery: a standard one with image groups, or one that also holds subjects.
 */
public enum GalleryType implements IDescriptiveEnum {

	STANDARD(0, "standard", "Standard"),
	SUBJECT(1, "subject", "Subject");

	/**
	 * These fields are final and set once by the private constructor, so each constant's triple
	 * never changes.
	 */
	private final int id;
	private final String value;
	private final String description;

	private GalleryType(int id, String value, String description) {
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
