/*
 * Binds an option group to an image option category as its parent type and reports the IMAGE
 * level.
 */
package com.ixdedor.common.core.data.lab.option;

import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;

/**
 * An option group that applies to each image of an order; it is held by an image option
 * category.
 */
public class ImageLevelOptionGroup extends CatalogLevelOptionGroup<ImageOptionCategory> {

	/**
	 * Replaces the null that the base class returns.
	 */
	@Override
	public OptionGroupType getType() {
		return OptionGroupType.IMAGE;
	}
}
