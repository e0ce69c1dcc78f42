/*
 * Lists the places a watermark can go on an image, each with an id, a hyphenated value and a label
 * read through IDescriptiveEnum.
 */
package com.ixdedor.common.core.data.gallery.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Where a watermark is placed on the image.
 */
public enum WaterMarkPosition implements IDescriptiveEnum {

	/**
	 * CENTER is id 0, the four corners follow, and TILED is the one value that names no single
	 * corner or center.
	 */
	CENTER(0, "center", "Center"),
	TOP_LEFT(1, "top-left", "Top Left"),
	TOP_RIGHT(2, "top-right", "Top Right"),
	BOTTOM_LEFT(3, "bottom-left", "Bottom Left"),
	BOTTOM_RIGHT(4, "bottom-right", "Bottom Right"),
	TILED(5, "tiled", "Tiled");

	private final int id;
	private final String value;
	private final String description;

	private WaterMarkPosition(int id, String value, String description) {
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
