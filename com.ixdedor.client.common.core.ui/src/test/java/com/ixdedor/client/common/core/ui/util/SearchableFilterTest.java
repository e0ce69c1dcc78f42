/*
 * Runs the filter through ViewerFilter.filter, which calls select on each row. The three rows take
 * their cells straight from string arrays, and the test checks case-insensitive matching, null
 * cells, the column limit and the empty filter.
 */
package com.ixdedor.client.common.core.ui.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;

class SearchableFilterTest {

	/** A table whose rows are String arrays, one cell per column. */
	private static class RowLabels extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			return ((String[]) element)[columnIndex];
		}
	}

	private final String[] spring = { "Spring Portraits", "SP-01", "Lincoln High" };
	/**
	 * The null middle cell checks that select skips null text instead of failing.
	 */
	private final String[] football = { "Football", null, "Roosevelt" };
	private final String[] seniors = { "Senior Night", "SN-07", "Lincoln High" };
	private final Object[] rows = { spring, football, seniors };

	@Test
	void keepsTheRowsWhoseShownColumnsContainTheSearchText() {
		SearchableFilter filter = new SearchableFilter(new RowLabels(), 2);

		// In spring, column 1 holds "SP-01", which contains "sp-"; football's null cell and
		// seniors' "SN-07" do not match.
		filter.setFilter("sp-");
		assertArrayEquals(new Object[] { spring }, filter.filter(null, (Object) null, rows));

		filter.setFilter("NIGHT");
		// setFilter lowercases "NIGHT", so it matches "Senior Night".
		assertArrayEquals(new Object[] { seniors }, filter.filter(null, (Object) null, rows));

		// the third column is not searched until the table shows it
		filter.setFilter("lincoln");
		// With two columns only indexes 0 and 1 are searched, and "Lincoln High" sits at index 2.
		assertArrayEquals(new Object[0], filter.filter(null, (Object) null, rows));
		filter.setNumColumns(3);
		assertArrayEquals(new Object[] { spring, seniors }, filter.filter(null, (Object) null, rows));

		filter.setFilter("");
		assertArrayEquals(rows, filter.filter(null, (Object) null, rows));
	}
}
