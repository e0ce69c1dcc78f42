/*
 * Pairs a stored value with its label; toString shows the label.
 */
package com.ixdedor.common.core.data.lab.support;

/**
 * One choice of a selection attribute: the value that is stored and the label that is shown.
 */
public class SelectionValue {

	private String value;
	private String displayLabel;

	/**
	 * Lets a selection value be built empty and filled through its setters.
	 */
	public SelectionValue() {
	}

	public SelectionValue(String value, String displayLabel) {
		this.value = value;
		this.displayLabel = displayLabel;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayLabel() {
		return displayLabel;
	}

	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}

	@Override
	public String toString() {
		// List and combo renderers that call toString show the label, which is null until set.
		return displayLabel;
	}
}
