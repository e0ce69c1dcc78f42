/*
 * Names the three watermark kinds, each with an id, a value and a label read through
 * IDescriptiveEnum.
 */
package com.ixdedor.common.core.data.gallery.support;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * Kind of watermark put on gallery images.
 */
public enum WatermarkType implements IDescriptiveEnum {

	/**
	 * NONE takes id 0, so a zero id means no watermark.
	 */
	NONE(0, "none", "None"),
	TEXT(1, "text", "Text"),
	IMAGE(2, "image", "Image");

	private final int id;
	private final String value;
	private final String description;

	private WatermarkType(int id, String value, String description) {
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
