/*
 * Dropdown subtype of CustomDataField whose choices are kept in a mutable list that starts empty.
 */
package com.ixdedor.publisher.common.core;

import java.util.ArrayList;
import java.util.List;

import com.ixdedor.common.core.data.support.DataFieldType;

/**
 * A field whose value is picked from a list of choices.
 */
public class CustomDataDropdown extends CustomDataField {

	private List<String> selections = new ArrayList<String>();

	@Override
	public DataFieldType getType() {
		return DataFieldType.SELECTION;
	}

	public List<String> getSelections() {
		return selections;
	}

	/**
	 * The given list is stored as it is, not copied, so later changes by the caller show up here;
	 * null replaces the empty default.
	 */
	public void setSelections(List<String> selections) {
		this.selections = selections;
	}
}
