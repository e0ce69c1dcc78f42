/*
 * Fills a three-column table of album pages. It shows each page's number from the album and the
 * image file name, and colours some split pages red. The album passed in is asked for every page's
 * number on each call, so it must contain the pages the table shows.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.data.album.Album;
import com.ixdedor.common.core.data.album.AlbumPage;
import com.ixdedor.common.core.utils.IQUtils;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The Label Provider for the Table of Album Images (Album Pages)
 */
public class IQAlbumImageLabelProvider extends LabelProvider implements
    ITableLabelProvider, ITableColorProvider
{
  private Table table = null;
  private Album album;

  public IQAlbumImageLabelProvider(Table table, Album album)
  {
    this.table = table;
    this.album = album;

    this.createColumns();
  }

  private void createColumns()
  {
    TableColumn column = new TableColumn(this.table, SWT.LEFT);
    column.setText("Double");
    column.setWidth(60);
    // The "Double" column has no case in getColumnText, so it always renders empty.
    column.setData(0);

    column = new TableColumn(this.table, SWT.LEFT);
    column.setText("Page #");
    column.setWidth(60);
    column.setData(1);

    column = new TableColumn(this.table, SWT.LEFT);
    column.setText("Image Name");
    column.setWidth(300);
    column.setResizable(true);
    column.setData(2);

    this.table.setHeaderVisible(true);
    this.table.setLinesVisible(true);
  }

  @Override
  public String getColumnText(Object element, int columnIndex)
  {
    AlbumPage albumPage = (AlbumPage) element;

    switch (columnIndex)
    {
      case 1 : // Page Number
        // A split page covers two numbers: a split page at 4 shows "4, 5".
        int pageNo = album.getPageNumber(albumPage);
        
        if (albumPage.isSplit())
          return Integer.toString(pageNo) + ", " + Integer.toString(pageNo + 1);
        else
          return Integer.toString(pageNo);
        
      case 2 :
        return IQUtils.getFileName(albumPage.getImage());
      // Column 0 and any other index fall out of the switch and return an empty string.
      default :
    }

    return "";
  }
  
  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    return null;
  }
  
  @Override
  public Color getBackground(Object element, int columnIndex)
  {
    return null;
  }

  @Override
  public Color getForeground(Object element, int columnIndex)
  {
    AlbumPage albumPage = (AlbumPage) element;

    int pageNo = album.getPageNumber(albumPage);
        
    // A split page that starts on an even number is drawn in red, for example page 6 ("6, 7").
    // Odd-numbered or unsplit pages are drawn in black.
    if (pageNo%2 == 0 && albumPage.isSplit())
      return Display.getCurrent().getSystemColor (SWT.COLOR_RED);
    else
      return Display.getCurrent().getSystemColor (SWT.COLOR_BLACK);
  }
}
