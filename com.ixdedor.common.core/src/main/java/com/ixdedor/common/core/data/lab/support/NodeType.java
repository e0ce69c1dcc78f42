/*
 * Names each node kind with a stable numeric ID, a wire value and a display label.
 */
package com.ixdedor.common.core.data.lab.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * What a node of a print product holds: an image, a text, or nothing shown.
 */
public enum NodeType implements IDescriptiveEnum {
	/**
	 * IDs are stored, not taken from ordinal(), so reordering the constants keeps each ID; the
	 * value is the lowercase form and the description is the label.
	 */
	IMAGE(0, "image", "Image"),
	TEXT(1, "text", "Text"),
	HIDDEN(2, "hidden", "Hidden");

	private final int id;
	private final String value;
	private final String description;

	private NodeType(int id, String value, String description) {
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
