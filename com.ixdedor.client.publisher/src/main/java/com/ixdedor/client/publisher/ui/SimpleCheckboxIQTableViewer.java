/*
 * Shows gallery references in a checkbox table with an ID column and a Title column, sortable by
 * clicking either header. Each column stores its own index as widget data. The sorter reads the
 * current sort column's index, asks the label provider for that column's text for both rows and
 * orders them by it. The header listener only changes the table's sort column and direction, then
 * refreshes. The table starts sorted on ID, descending.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.publisher.common.core.GalleryReference;
import com.ixdedor.publisher.common.core.IGalleryReference;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SimpleCheckboxIQTableViewer extends CheckboxTableViewer {

	public SimpleCheckboxIQTableViewer(Composite parent, int style) {
		super(new Table(parent, SWT.CHECK | style));

		getTable().setHeaderVisible(true);
		
		TableColumn idColumn = new TableColumn(getTable(), SWT.NONE);
		idColumn.setText("ID");
		idColumn.setWidth(110);
		// The sorter unboxes this value as the column index, so every column needs an Integer
		// here.
		idColumn.setData(0);
		idColumn.setResizable(true);

		TableColumn titleColumn = new TableColumn(getTable(), SWT.NONE);
		titleColumn.setText("Title");
		titleColumn.setWidth(350);
		titleColumn.setData(1);
		titleColumn.setResizable(true);

		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(new SimpleIQEventLabelProvider());

		SimpleIQTableViewerSorter sorter = new SimpleIQTableViewerSorter();
		setSorter(sorter);

		TableColumn[] columns = getTable().getColumns();
		SelectionAdapter adapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableColumn sortColumn = getTable().getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				int dir = getTable().getSortDirection();
				// Clicking the current sort column flips the direction; clicking another column
				// makes it the sort column and starts ascending.
				if (sortColumn == currentColumn) {
					if (dir == SWT.UP) {
						dir = SWT.DOWN;
					} else {
						dir = SWT.UP;
					}
				} else {
					getTable().setSortColumn(currentColumn);
					dir = SWT.UP;
				}

				getTable().setSortDirection(dir);
				refresh();
			}
		};

		for (TableColumn column : columns) {
			column.addSelectionListener(adapter);
		}

		getTable().setSortColumn(idColumn);
		getTable().setSortDirection(SWT.DOWN);

	}

	class SimpleIQEventLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public SimpleIQEventLabelProvider() {
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {

			// Only GalleryReference elements get text; any other element, or any column index past
			// 1, yields null.
			if (element instanceof GalleryReference && columnIndex == 0){
				return String.valueOf(((IGalleryReference)element).getID());
			} else if(element instanceof GalleryReference && columnIndex == 1){
				return ((IGalleryReference)element).getTitle();
			}

			return null;
		}
	}

	class SimpleIQTableViewerSorter extends ViewerSorter {

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			int returnValue = 0;
			TableViewer tableViewer = (TableViewer) viewer;
			TableColumn column = tableViewer.getTable().getSortColumn();
			int index = (Integer) column.getData();

			String text1 = ((SimpleIQEventLabelProvider) tableViewer
					.getLabelProvider()).getColumnText(e1, index);

			String text2 = ((SimpleIQEventLabelProvider) tableViewer
					.getLabelProvider()).getColumnText(e2, index);

			// Null text sorts before any text, and two nulls tie.
			if (text1 == null) {
				if (text2 != null) {
					returnValue = -1;
				} else {
					returnValue = 0;
				}
			} else if (text2 == null && text1 != null) {
				returnValue = 1;
			} else if (text1 instanceof String) {
				// Text is compared in lower case, so the ID column sorts as strings: ascending, 10
				// comes before 9 because '1' precedes '9'.
				returnValue = text1.toLowerCase().compareTo(
						text2.toLowerCase());

			} 

			// Descending negates the ascending result, so the null-first rule flips as well.
			if (tableViewer.getTable().getSortDirection() == SWT.DOWN) {
				return 0 - returnValue;
			} else {
				return returnValue;
			}

		}
	}
}
