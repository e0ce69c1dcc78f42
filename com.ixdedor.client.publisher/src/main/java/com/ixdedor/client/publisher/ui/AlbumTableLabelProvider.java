/*
 * Builds six sortable columns on an SWT table and turns each Album into per-column text for a
 * JFace table viewer. Each column stores its position as an Integer in its data slot.
 * getColumnData switches on that number to pick the Album property, and getColumnText formats the
 * value by type, writing dates in the US date format. AlbumTableSorter calls the same
 * getColumnData, so createColumns must run before either is used.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.album.Album;

import java.util.Date;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Label provider for the albums table.  Gets and provides the specific
 * columns data
 */
public class AlbumTableLabelProvider extends LabelProvider implements ITableLabelProvider {

  private Table table = null;

  public AlbumTableLabelProvider(Table table) {
    this.table = table;
  }

  /**
   * Every column registers the same selection listener, so header clicks on any column reach one
   * handler.
   */
  public void createColumns(Listener sortListener) {

    TableColumn column = new TableColumn(table, SWT.NONE);
    column.setText("Album Folder");
    column.setWidth(110);
    column.setResizable(true);
    // The Integer stored here is the key getColumnData switches on, so it must match the case for
    // this column's property.
    column.setData(new Integer(0));
    column.addListener(SWT.Selection, sortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Title");
    column.setWidth(220);
    column.setResizable(true);
    column.setData(new Integer(1));
    column.addListener(SWT.Selection, sortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Creation Date");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(new Integer(2));
    column.addListener(SWT.Selection, sortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Event Date");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(new Integer(3));
    column.addListener(SWT.Selection, sortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Keyword");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(new Integer(4));
    column.addListener(SWT.Selection, sortListener);

    column = new TableColumn(table, SWT.NONE);
    column.setText("Password");
    column.setWidth(100);
    column.setResizable(true);
    column.setData(new Integer(5));
    column.addListener(SWT.Selection, sortListener);

    table.setHeaderVisible(true);
    table.setLinesVisible(true);
  }

  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    try {
      Album album = (Album) element;
      // The column is looked up by index, but its stored Integer, not the index itself, decides
      // which property is shown.
      Object evData = getColumnData(album, table.getColumn(columnIndex));
      if (evData instanceof String) {
        return (String) evData;
      } else if (evData instanceof Date) {
        return CommonFormats.US_DATE_FORMAT.format((Date) evData);
      } else if (evData instanceof Integer) {
        return ((Integer) evData).toString();
      } else {
        // Null values and types other than String, Date or Integer show as an empty cell.
        return "";
      }
    } catch (Exception ex) {
      // A failed cast or lookup is printed, and the cell falls back to empty text.
      ex.printStackTrace();
    }
    return "";
  }

  public Object getColumnData(Album album, TableColumn col) {
    switch (((Integer) col.getData()).intValue()) {
      case 0:
        return album.getFolder();
      case 1:
        return album.getTitle();
      case 2:
        return album.getCreateDate();
      case 3:
        return album.getEventDate();
      case 4:
        return album.getKeyword();
      case 5:
        return album.getPassword();
    }
    // A column whose Integer is outside 0 to 5 has no property and yields null.
    return null;
  }
}
