/*
 * Builds a six-column SWT table for price sheet references and supplies each cell's display text
 * and raw value. createColumns must run first, because getColumnText finds a column by index and
 * reads the Integer stored in its data to pick the field in getColumnData. getRawData relies on
 * the same numbering, so column order, data indexes and its index checks must stay in step.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.common.core.ui.view.RawDataProvider;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.util.Date;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PriceSheetTableLabelProvider extends LabelProvider implements ITableLabelProvider, RawDataProvider {

	/**
	 * Supplies the columns whose data drives every cell lookup; createColumns adds them to this
	 * table.
	 */
	private Table table = null;

	public PriceSheetTableLabelProvider(Table table) {
		this.table = table;
	}

	  /**
	   * Create the columns of the <CODE>Table</CODE>. Set the header
	   * text, the initial column width and make the column
	   * resizable.
	   * 
	   */
	public void createColumns() {
		TableColumn column;

		// add ID column
		column = new TableColumn(table, SWT.NONE);
		column.setText("ID");
		column.setWidth(80);
		column.setResizable(true);
		// The Integer in the column data, not the column's position, selects the field in
		// getColumnData.
		column.setData(new Integer(0));

		// add Name column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Name");
		column.setWidth(400);
		column.setResizable(true);
		column.setData(new Integer(1));

		// add Green Screen column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Green Screen");
		column.setWidth(100);
		column.setResizable(true);
		column.setData(new Integer(2));
		
		// add Jobs column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Jobs");
		column.setWidth(90);
		column.setResizable(true);
		column.setData(new Integer(3));

		// add Last Modified column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Last Modified");
		column.setWidth(130);
		column.setResizable(true);
		column.setData(new Integer(4));
		
		// add Archived column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Archived");
		column.setWidth(80);
		column.setResizable(true);
		column.setData(new Integer(5));

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Any exception, such as an element that is not a PriceSheetReference or a column without
		// data, is printed and gives an empty cell. Null values and values of unlisted types also
		// give an empty string.
		try {
			PriceSheetReference ps = (PriceSheetReference) element;
			TableColumn col = table.getColumn(columnIndex);
			Object evData = getColumnData(ps, col);
			if (evData instanceof String) {
				return (String) evData;
			} else if (evData instanceof Date) {
				// Dates are formatted with the shared US date-time format.
				return CommonFormats.US_DATETIME_FORMAT.format((Date)evData);
			} else if (evData instanceof Integer) {
				return ((Integer)evData).toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public Object getColumnData(PriceSheetReference ps, TableColumn col) {
		int index = ((Integer) col.getData()).intValue();
		switch (index) {
		case 0: return ps.getID();
		case 1:	return ps.getName();
		case 2: return ps.hasBackgrounds() ? "Yes" : "No"; 
		// The gallery count is returned as a String, so it reaches the caller through the String
		// branch rather than the Integer one.
		case 3: return Integer.toString(ps.getNumGalleries());
		case 4: return ps.getLastModified();
		// Archived is the inverse of isActive, so an active sheet shows No.
		case 5: return ps.isActive() ? "No" : "Yes";
		}
		// Data indexes beyond 5 yield null, which getColumnText shows as an empty cell.
		return null;
	}

	/**
	 * Returns unformatted values for indexes 0, 3 and 4, for example the gallery count as a number
	 * instead of text. Every other index gets its displayed text.
	 */
	public Object getRawData(Object element, int index) {
		if (index == 0)
			return ((PriceSheetReference) element).getID();
		if(index == 3)
			return ((PriceSheetReference) element).getNumGalleries();
		if(index == 4)
			return ((PriceSheetReference) element).getLastModified();
		return getColumnText(element, index);
	}

}
