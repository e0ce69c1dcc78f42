/*
 * Shows price sheet references in a JFace table whose columns come from
 * PriceSheetTableLabelProvider, ordered by StandardTableSorter and passed through two filters: a
 * text search over every column and an active-only check. setSearchFilter refreshes the viewer
 * itself, while showActiveOnly only sets the flag the active filter reads, so the new setting
 * shows on the next refresh.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.common.core.ui.util.SearchableFilter;
import com.ixdedor.client.common.core.ui.view.StandardTableSorter;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;

public class PriceSheetTableViewer extends TableViewer {

	private SearchableFilter filter;
	/**
	 * Read by activeFilter on each select call; it starts true, so inactive sheets are hidden from
	 * the start.
	 */
	boolean active = true;

	public PriceSheetTableViewer (Table table) {
		super(table);

		PriceSheetTableLabelProvider labelProver = new PriceSheetTableLabelProvider(table);
		labelProver.createColumns();
		setLabelProvider(labelProver);
		setContentProvider(ArrayContentProvider.getInstance());

		setSorter(new StandardTableSorter(this));

		// The column count is read after createColumns has built the columns, so the search filter
		// can scan the text of each one.
		filter = new SearchableFilter(labelProver, getTable().getColumnCount());

		// activeFilter is set by a field initializer, which runs before this constructor body, so
		// it is already non-null here.
		setFilters(new ViewerFilter[] {filter, activeFilter});

		// specify default sort column and sort direction
		getTable().setSortColumn(getTable().getColumn(4));
		getTable().setSortDirection(SWT.DOWN);
	}

	public void setSearchFilter(String text){
		filter.setFilter(text);
		refresh();
	}

	public void showActiveOnly(boolean active){
		this.active = active;
	}

	private ViewerFilter activeFilter = new ViewerFilter(){
		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (active)
				return ((PriceSheetReference)element).isActive();
			return true;
		}
	};

}
