/*
 * Supplies the icon and text for each cell of a table of Subject rows. Column 0 shows an error or
 * warning icon according to the subject's status. Column 4 shows the numeric ID. Every other
 * column reads the Subject.Property stored under PROPERTY on the table column itself, so the
 * viewer passed in must have its columns set up that way. getRawData returns the same text the
 * cells show.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.common.core.ui.view.RawDataProvider;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.common.core.data.gallery.Subject;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

public class SubjectLabelProvider extends LabelProvider implements ITableLabelProvider, RawDataProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Only the first column carries an icon, and subjects with any status other than ERROR or
		// WARNING get none.
		if (columnIndex == 0) {
			if (((Subject)element).getStatus() == Subject.Status.ERROR)
				return errorImage;
			else if (((Subject)element).getStatus() == Subject.Status.WARNING)
				return warningImage;
		}
		return null;
	}
	
	/**
	 * Key under which each table column stores the Subject.Property it displays.
	 */
	public static final String PROPERTY = "COLUMN_PROPERTY";
	private Image errorImage = Activator.imageDescriptorFromPlugin(
      "com.ixdedor.client.publisher", "icons/error_obj.gif").createImage();
	private Image warningImage = Activator.imageDescriptorFromPlugin(
      "com.ixdedor.client.publisher", "icons/warning_obj.gif").createImage();

	private TableViewer viewer;
	public SubjectLabelProvider(TableViewer viewer) {
		this.viewer = viewer;		
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {		
		// Without a viewer there are no columns to read, so every cell is empty.
		if (viewer != null) {	
			// An ID of 0 shows as an empty cell rather than "0"; an ID of 42 shows "42".
			if (columnIndex == 4) {
				int id = ((Subject)element).getID();
				return id != 0 ? String.valueOf(id) : "";
			} else {
				Subject.Property property = (Subject.Property) viewer.getTable().getColumn(columnIndex)
						.getData(PROPERTY);
				// A column with nothing stored under PROPERTY shows an empty string.
				if (property != null)
					return ((Subject)element).getData(property);
			}
		}
		return "";
	}

	@Override
	public Object getRawData(Object element, int index) {
		return getColumnText(element, index);
	}
}
