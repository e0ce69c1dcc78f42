package com.ixdedor.client.common.core.ui.view;

/**
 * Provides raw data for a table cell
 */
public interface RawDataProvider {
	/**
	 * Returns the unformatted cell value that the standard sorters compare by type.
	 */
	public Object getRawData(Object element, int columnIndex);
}
