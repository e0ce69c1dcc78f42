/*
 * Maps each filter field to a fixed ID, its header value and a label.
 */
package com.ixdedor.common.core.data.order;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * The gallery field an order search looks in; the value names the search header
 * (<code>x-iq-{value}</code>).
 */
public enum OrderGalleryFiltering implements IDescriptiveEnum {
	/**
	 * IDs run from 0 to 4 in declaration order but are stored, so reordering the constants keeps
	 * them.
	 */
	GALLERY_ID(0, "gallery-id", "Gallery ID"),
	KEYWORD(1, "keyword", "Keyword"),
	TITLE(2, "title", "Title"),
	REFERENCE(3, "reference", "Reference"),
	/**
	 * Example: SUBJECT gives the header x-iq-student-identifier; its value differs from its
	 * description.
	 */
	SUBJECT(4, "student-identifier", "Subject");

	private final int id;
	private final String value;
	private final String description;

	private OrderGalleryFiltering(int id, String value, String description) {
		this.id = id;
		this.value = value;
		this.description = description;
	}

	public int getID() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
