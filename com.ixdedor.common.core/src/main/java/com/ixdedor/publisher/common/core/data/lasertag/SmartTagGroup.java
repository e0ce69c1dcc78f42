/*
 * Marks where a group's images begin; it reports GROUP and adds no fields of its own.
 */
package com.ixdedor.publisher.common.core.data.lasertag;

/**
 * A tag that starts the images of a group.
 */
public class SmartTagGroup extends SmartTag {

	@Override
	public SmartTagType getType() {
		return SmartTagType.GROUP;
	}
}
