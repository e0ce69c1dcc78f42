/*
 * Sorts a TreeViewer by the last clicked column in the same way as the table sorter. Each column
 * is tagged with its index and reports selection to this sorter. handleEvent keeps the sort column
 * and direction on the Tree widget and refreshes the viewer. compare gets raw values from a
 * RawDataProvider label provider, orders nulls first, compares strings ignoring case and dates,
 * floats and integers naturally, and negates the result for SWT.DOWN.
 */
package com.ixdedor.client.common.core.ui.view;

import java.util.Date;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Generic tree column sorter
 */
public class StandardTreeSorter extends ViewerSorter implements Listener {

	private TreeViewer treeViewer;
	private static final String TABLE_SORTER_INDEX = "SORTER_INDEX";
	
	public StandardTreeSorter(TreeViewer viewer) {
		treeViewer = viewer;
		
		int sortIndex = 0;

		for (TreeColumn column : viewer.getTree().getColumns()) {
			// compare reads this index to pick the cell value.
			column.setData(TABLE_SORTER_INDEX, sortIndex);
			column.addListener(SWT.Selection, this);
			
			sortIndex++;
		}

	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		TreeColumn column = treeViewer.getTree().getSortColumn();
		RawDataProvider labelProvider = (RawDataProvider) ((StructuredViewer) viewer).getLabelProvider();
		Object text1 = labelProvider.getRawData(e1, (Integer)column.getData(TABLE_SORTER_INDEX));
		Object text2 = labelProvider.getRawData(e2, (Integer)column.getData(TABLE_SORTER_INDEX));

		int returnVal = 0;
		// Example: null against a date gives -1 ascending and 1 descending.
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
		
		// Descending reverses each result.
		if (treeViewer.getTree().getSortDirection() == SWT.DOWN) {
			return 0 - returnVal;
		}
		return returnVal;
	}
	
	@Override
	public void handleEvent(Event e) {
		TreeColumn sortColumn = treeViewer.getTree().getSortColumn();
		TreeColumn currentColumn = (TreeColumn) e.widget;
		int dir = treeViewer.getTree().getSortDirection();
		// Repeated clicks alternate direction; a different column resets to ascending.
		if (sortColumn == currentColumn) {
			if (dir == SWT.UP) {
				dir = SWT.DOWN;
			}
			else {
				dir = SWT.UP;
			}
		}
		else {
			treeViewer.getTree().setSortColumn(currentColumn);
			dir = SWT.UP;
		}

		treeViewer.getTree().setSortDirection(dir);
		// Refresh re-sorts every level of the tree with the updated column and direction.
		treeViewer.refresh();
	}

}
