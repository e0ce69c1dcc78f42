package com.ixdedor.client.common.email.prefs;

import com.ixdedor.common.email.EmailFormat;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Combo;

/** Encapsulates a ComboViewer of possible email formats. */
public class EmailFormatComboViewer extends ComboViewer {

	/**
	 * Instances a new {@code EmailFormatComboViewer} around the given combo list.
	 *
	 * @param list SWT {@code Combo} the ComboViewer is initialized from
	 */
	public EmailFormatComboViewer(Combo list) {
		super(list);
		// Providers are set before the input because setInput makes the viewer fetch elements and
		// labels through them.
		setLabelProvider(new IQEnumLabProvider());
		setContentProvider(new IQEnumContentProvider());
		// The input must be an EmailFormat[]; the content provider casts it directly, so any other
		// type throws ClassCastException.
		setInput(EmailFormat.getAllFormats());
	}
	
	/**
	 * Provides content for the combo viewer from an array of EmailFormat.
	 *
	 * @see org.eclipse.jface.viewers.IContentProvider
	 */
	private class IQEnumContentProvider implements IStructuredContentProvider {
		
		/**
		 * Returns the EmailFormat[] so the it get iterated over by the viewer to get the label text
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider
		 */
		@Override
		public Object[] getElements(Object inputElement) { return (EmailFormat[]) inputElement; }
		
		@Override
		public void dispose() { }

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}
	
	/**
	 * Provides label text for the combo viewer from an EmailFormat.
	 */
	private class IQEnumLabProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			// Every element comes from the EmailFormat[] input, so this cast holds. The
			// description is the text the combo shows.
			return ((EmailFormat)element).getDescription();
		}
	}
}
