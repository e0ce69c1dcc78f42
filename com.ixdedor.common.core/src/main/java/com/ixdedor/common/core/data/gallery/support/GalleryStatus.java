/*
 * Lists the stages of a gallery's life. Each constant carries a numeric id, a lowercase value and
 * a display label, all read through the IDescriptiveEnum getters.
 */
package com.ixdedor.common.core.data.gallery.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Life cycle of a gallery; the value is the path segment of the status update call.
 */
public enum GalleryStatus implements IDescriptiveEnum {

	/**
	 * The ids run from 0 to 6 in declaration order, so they equal ordinal(); inserting a constant
	 * anywhere but the end would break that match.
	 */
	DRAFT(0, "draft", "Draft"),
	PENDING(1, "pending", "Pending"),
	ACTIVE(2, "active", "Active"),
	/**
	 * draft-active is the only value with a hyphen.
	 */
	DRAFT_ACTIVE(3, "draft-active", "Active (Draft)"),
	ARCHIVED(4, "archived", "Archived"),
	PURGED(5, "purged", "Purged"),
	MIGRATING(6, "migrating", "Migrating");

	private final int id;
	private final String value;
	private final String description;

	private GalleryStatus(int id, String value, String description) {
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
