/*
 * Check box subtype of CustomDataField, read and written under the "@type" name CustomDataBoolean;
 * selected is false when the JSON does not give it.
 */
package com.ixdedor.publisher.common.core;

import com.ixdedor.common.core.data.support.DataFieldType;

/**
 * A check box field; selected is its default state.
 */
public class CustomDataBoolean extends CustomDataField {

	private boolean selected;

	@Override
	public DataFieldType getType() {
		return DataFieldType.BOOLEAN;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
