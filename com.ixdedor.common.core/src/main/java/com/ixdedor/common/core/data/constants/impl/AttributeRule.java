/*
 * Bean wrapping the allowed choices of a lab attribute.
 */
package com.ixdedor.common.core.data.constants.impl;

import com.ixdedor.common.core.data.lab.support.SelectionValue;

/**
 * What values a lab attribute may take; for a selection attribute, its choices.
 */
public class AttributeRule {

	/**
	 * Null unless set. The array is stored and returned as given, with no copy, so changes through
	 * either reference show in the rule.
	 */
	private SelectionValue[] selectionValues;

	public SelectionValue[] getSelectionValues() {
		return selectionValues;
	}

	public void setSelectionValues(SelectionValue[] selectionValues) {
		this.selectionValues = selectionValues;
	}
}
