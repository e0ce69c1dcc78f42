/*
 * Sorts a TableViewer by the column the user last clicked and flips the direction on repeated
 * clicks. The constructor tags each column with its index and registers this sorter as that
 * column's selection listener. handleEvent records the sort column and direction on the Table
 * widget itself and refreshes, which makes the viewer call compare again. compare fetches raw cell
 * values through the viewer's label provider, which must implement RawDataProvider, compares them
 * by type, and negates the result for a descending sort.
 */
package com.ixdedor.client.common.core.ui.view;

import java.util.Date;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Generic single table column sorter
 */
public class StandardTableSorter extends ViewerSorter implements Listener {

	private TableViewer tableViewer;
	
	private static final String TABLE_SORTER_INDEX = "SORTER_INDEX";
	
	public StandardTableSorter(TableViewer viewer) {
		tableViewer = viewer;
		
		int sortIndex = 0;

		for (TableColumn column : viewer.getTable().getColumns()) {
			// The stored index tells compare which raw value to ask the label provider for.
			column.setData(TABLE_SORTER_INDEX, sortIndex);
			column.addListener(SWT.Selection, this);
			
			sortIndex++;
		}

	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		TableColumn column = tableViewer.getTable().getSortColumn();
		RawDataProvider labelProvider = (RawDataProvider) ((StructuredViewer) viewer).getLabelProvider();
		Object text1 = labelProvider.getRawData(e1, (Integer)column.getData(TABLE_SORTER_INDEX));
		Object text2 = labelProvider.getRawData(e2, (Integer)column.getData(TABLE_SORTER_INDEX));

		int returnVal = 0;
		// Nulls sort first in ascending order: null against "a" gives -1, two nulls give 0.
		if (text1 == null) {
			if (text2 != null) {
				returnVal = -1;
			}
			else {
				returnVal = 0;
			}
		}
		else if (text2 == null && text1 != null) {
			returnVal = 1;
		}
		else if (text1 instanceof String){
			// Case is ignored, so "apple" comes before "Banana".
			returnVal = ((String)text1).compareToIgnoreCase((String)text2);
		}
		else if (text1 instanceof Date){
			returnVal = ((Date)text1).compareTo((Date)text2);
		}
		else if (text1 instanceof Float){
			returnVal = ((Float)text1).compareTo((Float)text2);
		}
		else if (text1 instanceof Integer){
			returnVal = (((Integer)text1).compareTo((Integer)text2));
		}
		
		// Descending negates the result, turning -1 into 1.
		if (tableViewer.getTable().getSortDirection() == SWT.DOWN) {
			return 0 - returnVal;
		}
		return returnVal;
	}
	
	@Override
	public void handleEvent(Event e) {
		TableColumn sortColumn = tableViewer.getTable().getSortColumn();
		TableColumn currentColumn = (TableColumn) e.widget;
		int dir = tableViewer.getTable().getSortDirection();
		// Clicking the current column toggles: UP becomes DOWN, and DOWN or no direction becomes
		// UP.
		if (sortColumn == currentColumn) {
			if (dir == SWT.UP) {
				dir = SWT.DOWN;
			}
			else {
				dir = SWT.UP;
			}
		}
		else {
			// A newly clicked column always starts ascending.
			tableViewer.getTable().setSortColumn(currentColumn);
			dir = SWT.UP;
		}

		tableViewer.getTable().setSortDirection(dir);
		// Refresh re-sorts the rows through compare using the new settings.
		tableViewer.refresh();
	}

}
