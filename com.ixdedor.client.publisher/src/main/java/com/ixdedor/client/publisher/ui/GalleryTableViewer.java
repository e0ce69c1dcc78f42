/*
 * Table viewer for gallery references that wires the shared label provider, an array content
 * provider, GalleryTableSorter and two filters to one table. Clicking a column header sorts by
 * that column. setSearchFilter refreshes the view itself, but the status and expiry setters only
 * pass their state to GalleryTableFilter.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.common.core.ui.util.SearchableFilter;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class GalleryTableViewer extends TableViewer
{

  private final GalleryTableSorter tableSorter;
  private final GalleryTableFilter tableFilter;
  private final SearchableFilter searchFilter;

  public GalleryTableViewer(Table table)
  {
    super(table);

    // Data label
    GalleryTableLabelProvider labelProver = new GalleryTableLabelProvider(
        table);
    // sortListener is a field initializer, so it has already run after super(table) and is not
    // null here.
    labelProver.createColumns(this.sortListener);
    setLabelProvider(labelProver);

    // Data content
    setContentProvider(ArrayContentProvider.getInstance());

    // Data sorter
    this.tableSorter = new GalleryTableSorter(this, SWT.DOWN);
    setSorter(this.tableSorter);

    // Data filters
    this.tableFilter = new GalleryTableFilter();
    // Built after createColumns, so the column count it receives covers all eighteen columns.
    this.searchFilter = new SearchableFilter(labelProver,
        table.getColumnCount());
    // Always add the search filter in case the filter is turned on later on
    setFilters(new ViewerFilter[] { this.tableFilter, this.searchFilter });
  }

  public void setStatusFilter(GalleryStatus status, boolean show)
  {
    this.tableFilter.setStatusFilter(status, show);
  }

  public void setExpireFilter(boolean show)
  {
    this.tableFilter.setExpireFilter(show);
  }

  public void setSearchFilter(String text)
  {
    this.searchFilter.setFilter(text);
    this.refresh();
  }

  private Listener sortListener = new Listener()
  {

    public void handleEvent(Event e)
    {
      // determine new sort column and direction

      TableColumn sortColumn = getTable().getSortColumn();
      TableColumn currentColumn = (TableColumn) e.widget;

      int dir = getTable().getSortDirection();

      // Clicking the current sort column flips its direction. Clicking a different column makes it
      // the sort column and starts ascending: clicking "Title" while sorted by date gives Title
      // with SWT.UP.
      if (sortColumn == currentColumn)
      {
        if (dir == SWT.UP)
        {
          dir = SWT.DOWN;
        }
        else
        {
          dir = SWT.UP;
        }

      }
      else
      {

        getTable().setSortColumn(currentColumn);

        dir = SWT.UP;

      }

      getTable().setSortDirection(dir);
      tableSorter.setSorting((TableColumn) e.widget, dir);
      refresh();

    }
  };

}
