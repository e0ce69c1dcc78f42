/*
 * Hides the table rows whose displayed cell text does not contain the search string. The filter
 * text is lowercased once when it is set; select then lowercases each cell and tests columns 0 to
 * numColumns-1 until one of them matches.
 */
package com.ixdedor.client.common.core.ui.util;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Keeps the rows whose text in any column contains the filter text, ignoring case. The cell text
 * comes from the viewer's own label provider, so a search matches what is displayed.
 */
public class SearchableFilter extends ViewerFilter {

	private final ITableLabelProvider labelProvider;
	/**
	 * Columns at this index and beyond are not searched; setNumColumns keeps this count in step
	 * with the table.
	 */
	private int numColumns;
	private String filter = "";

	public SearchableFilter(ITableLabelProvider labelProvider, int numColumns) {
		this.labelProvider = labelProvider;
		this.numColumns = numColumns;
	}

	/**
	 * An empty or null text shows every row.
	 */
	public void setFilter(String filter) {
		// Stored lowercase, so select only has to lowercase the cell text.
		this.filter = filter == null ? "" : filter.toLowerCase();
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (filter.isEmpty()) {
			return true;
		}
		for (int i = 0; i < numColumns; i++) {
			String text = labelProvider.getColumnText(element, i);
			// Null cell text, such as an empty column, never matches.
			if (text != null && text.toLowerCase().contains(filter)) {
				return true;
			}
		}
		return false;
	}

}
