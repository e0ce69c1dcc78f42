/*
 * Orders gallery rows in the table viewer it is given. Drafts always come first, then active
 * drafts, and the remaining rows are ordered by the table's current sort column and direction.
 * Values are read through GalleryTableLabelProvider.getColumnData, so the viewer's label provider
 * must be that class and its columns must already exist before this sorter is constructed.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.util.Date;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

public class GalleryTableSorter extends ViewerSorter
{
  private TableViewer tableViewer = null;

  public GalleryTableSorter(TableViewer tableViewer, int dir)
  {
    this.tableViewer = tableViewer;

    if (tableViewer != null)
    {
      // Column 15 is "Creation Date" in GalleryTableLabelProvider.createColumns.
      this.setSorting(tableViewer.getTable().getColumn(15), dir); // Sort by creation date on initial open.
    }
  }

  @Override
  public int compare(Viewer viewer, Object e1, Object e2)
  {
    IGalleryReference event1 = (IGalleryReference) e1;
    IGalleryReference event2 = (IGalleryReference) e2;

    int returnValue = 0;

    // These status checks return before the direction is applied, so drafts stay on top whether
    // the table is sorted up or down. Two galleries with the same status fall through to the
    // column comparison.
    if (event1.getGalleryStatus() == GalleryStatus.DRAFT
        && event2.getGalleryStatus() != GalleryStatus.DRAFT)
    {
      return -1;
    }
    else if (event2.getGalleryStatus() == GalleryStatus.DRAFT
        && event1.getGalleryStatus() != GalleryStatus.DRAFT)
    {
      return 1;
    }
    else if (event1.getGalleryStatus() == GalleryStatus.DRAFT_ACTIVE
        && event2.getGalleryStatus() != GalleryStatus.DRAFT_ACTIVE)
    {
      return -1;
    }
    else if (event2.getGalleryStatus() == GalleryStatus.DRAFT_ACTIVE
        && event1.getGalleryStatus() != GalleryStatus.DRAFT_ACTIVE)
    {
      return 1;
    }

    TableColumn col = this.tableViewer.getTable().getSortColumn();
    Object obj1 = ((GalleryTableLabelProvider) this.tableViewer
        .getLabelProvider()).getColumnData(event1, col);
    Object obj2 = ((GalleryTableLabelProvider) this.tableViewer
        .getLabelProvider()).getColumnData(event2, col);

    // Before the direction is applied, null values sort first. Under SWT.DOWN they therefore end
    // up last.
    if (obj1 == null)
    {
      if (obj2 != null)
      {
        returnValue = -1;
      }
      else
      {
        returnValue = 0;
      }
    }
    else if (obj2 == null && obj1 != null)
    {
      returnValue = 1;
    }
    else if (obj1 instanceof String)
    {
      returnValue = ((String) obj1).toLowerCase().compareTo(
          ((String) obj2).toLowerCase());
    }
    else if (obj1 instanceof Date)
    {
      returnValue = ((Date) obj1).compareTo((Date) obj2);
    }
    else if (obj1 instanceof Integer)
    {
      returnValue = ((Integer) obj1).compareTo((Integer) obj2);
    }

    // Comparisons are ascending, and SWT.DOWN negates them. Dates in descending order show the
    // newest first.
    if (this.tableViewer.getTable().getSortDirection() == SWT.DOWN)
    {
      return 0 - returnValue;
    }
    return returnValue;
  }

  public void setSorting(TableColumn col, int dir)
  {
    this.tableViewer.getTable().setSortColumn(col);

    this.tableViewer.getTable().setSortDirection(dir);

  }
}
