/*
 * Tags the image target; Jackson names this subtype ImageLevelAttributeSet.
 */
package com.ixdedor.common.core.data.lab.option;

/**
 * The attribute values an option sets on each image of the order.
 */
public class ImageLevelAttributeSet extends OptionAttributeSet {

	@Override
	public String getType() {
		return "Image";
	}
}
