package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.common.core.data.lab.Catalog;

import java.util.Map;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

/**
 * Orders entries whose values are Catalogs. Index 0 sorts by name and 1 by last modified; any
 * other index treats all entries as equal.
 */
public class CatalogTableViewerSorter extends ViewerSorter {

    // table viewer column index
	
	private int propertyIndex;
    
	/**
	 * Descending is used at start and whenever a different column is picked.
	 */
	private static final int DESCENDING = SWT.DOWN;
	

	private int direction = DESCENDING;


	public CatalogTableViewerSorter() {
		super();
		this.propertyIndex = 0;
		direction = DESCENDING;
	}


	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {

		// Elements must be Map.Entry<String,Catalog>, or the cast throws ClassCastException.
		Map.Entry<String,Catalog> entry1 = (Map.Entry<String,Catalog>) e1;;
		Map.Entry<String,Catalog> entry2 = (Map.Entry<String,Catalog>) e2;;
		Catalog catalog1 = entry1.getValue();
		Catalog catalog2 = entry2.getValue();
		int rc = 0;
		switch (propertyIndex) {
		
		case 0:
			rc = catalog1.getName().compareTo(
					catalog2.getName());
			
			break;
		
		case 1:
			// For this column, catalogs without a last-modified date sort before dated ones.
			if (catalog1.getLastModified() == null || catalog2.getLastModified() == null) {
				rc = (catalog1.getLastModified() == null ? 0 : 1)
						- (catalog2.getLastModified() == null ? 0 : 1);
			} else {
				rc = catalog1.getLastModified().compareTo(
						catalog2.getLastModified());
			}
			break;
			
		default:
			rc = 0;
		}
		// If descending order, flip the direction
		if (direction == DESCENDING) {
			// Negating the natural comparison gives descending order.
			rc = -rc;
		}
		return rc;
	}

	/**
	 * Does the sort. If it's a different column from the previous sort, do a
	 * descending sort. If it's the same column as the last sort, toggle the sort
	 * direction.
	 * 
	 * @param column
	 */
	public void setColumn(TableViewer viewer, int column) {
		if (column == this.propertyIndex) {
			// Same column as last sort; toggle the direction
			direction = (direction == DESCENDING) ? SWT.UP : DESCENDING;
		} else {
			// New column; do a descending sort
			this.propertyIndex = column;
			direction = DESCENDING;
		}
		// The same index chooses the header column that shows the indicator and the sort key used
		// in compare.
		viewer.getTable().setSortColumn(viewer.getTable().getColumn(column));
		viewer.getTable().setSortDirection(direction);
	}
}
