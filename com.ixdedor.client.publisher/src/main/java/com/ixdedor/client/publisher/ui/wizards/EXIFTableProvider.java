/*
 * One object serves as both content and label provider for a JFace table: getElements turns the
 * map into sorted entries, and getColumnText reads each entry back per column.
 */
package com.ixdedor.client.publisher.ui.wizards;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * Shows an image's EXIF map (tag name to value) as a two-column table, Name and Value, sorted by
 * name. A null input shows nothing.
 */
public class EXIFTableProvider extends LabelProvider implements IStructuredContentProvider, ITableLabelProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof Map<?, ?>)) {
			return new Object[0];
		}
		// Copying into a TreeMap sorts by the keys' natural order, so the keys must be comparable
		// with each other; the input map is left as it is.
		return new TreeMap<Object, Object>((Map<?, ?>) inputElement).entrySet().toArray();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
		// Column 0 shows the key, and every other column index shows the value.
		Object value = columnIndex == 0 ? entry.getKey() : entry.getValue();
		// A null key or value is shown as an empty cell.
		return value == null ? "" : value.toString();
	}
}
