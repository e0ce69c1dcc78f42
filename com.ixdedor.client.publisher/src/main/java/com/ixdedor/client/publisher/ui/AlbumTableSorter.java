/*
 * Orders Album rows for a table viewer by the table's current sort column and direction. compare
 * fetches each album's value through the viewer's AlbumTableLabelProvider.getColumnData, so the
 * viewer must use that label provider and have a sort column set. setSorting writes the column and
 * direction onto the SWT table itself, and compare reads them back on every call.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.data.album.Album;

import java.util.Date;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Provides the sorting for data displayed  within the table and columns
 */
public class AlbumTableSorter extends ViewerSorter {

    private TableViewer tableViewer = null;

    public AlbumTableSorter(TableViewer tableViewer, int dir) {
        super();
        this.tableViewer = tableViewer;
        if (tableViewer != null) {
            // New sorters start on column 2, which createColumns sets up as Creation Date;
            // SWT.DOWN makes it newest first.
            setSorting(tableViewer.getTable().getColumn(2), SWT.DOWN); // default to create date
        }
    }

    /*
     * (non-Comment)
     * @see
     * org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer
     * , java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        Album album1 = (Album) e1;
        Album album2 = (Album) e2;
        int returnValue = 0;
        TableColumn col = tableViewer.getTable().getSortColumn();
        Object obj1 = ((AlbumTableLabelProvider) tableViewer.getLabelProvider()).getColumnData(album1, col);
        Object obj2 = ((AlbumTableLabelProvider) tableViewer.getLabelProvider()).getColumnData(album2, col);

        // Nulls sort before any value: a null against a date gives -1, and two nulls give 0.
        if (obj1 == null) {
            if (obj2 != null) {
                returnValue = -1;
            } else {
                returnValue = 0;
            }
        } else if (obj2 == null) {
            if (obj1 != null) {
                returnValue = 1;
            }
        } else {
            if (obj1 instanceof String) {
                // Strings compare case-insensitively, so "apple" equals "Apple", and "b" comes
                // after "Apple".
                returnValue = ((String) obj1).toLowerCase().compareTo(((String) obj2).toLowerCase());
            } else if (obj1 instanceof Date) {
                returnValue = ((Date) obj1).compareTo((Date) obj2);
            } else if (obj1 instanceof Integer) {
                returnValue = ((Integer) obj1).compareTo((Integer) obj2);
            }
        }

        // SWT.DOWN negates the result, which also moves nulls to the end; any other direction
        // keeps ascending order.
        if (tableViewer.getTable().getSortDirection() == SWT.DOWN) {
            return 0 - returnValue;
        } else {
            return returnValue;
        }
    }

    public void setSorting(TableColumn col, int dir) {
        tableViewer.getTable().setSortColumn(col);
        tableViewer.getTable().setSortDirection(dir);
    }

}
