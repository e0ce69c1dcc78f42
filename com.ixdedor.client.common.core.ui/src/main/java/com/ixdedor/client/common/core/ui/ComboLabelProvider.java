/*
 * Labels combo entries with the String value of a Map.Entry; any other element type throws
 * ClassCastException.
 */
package com.ixdedor.client.common.core.ui;

import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;

public class ComboLabelProvider extends LabelProvider {
	
	@Override
	public String getText(Object element) {
		@SuppressWarnings("unchecked")
		Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) element;
		return entry.getValue();
	}
}
