package com.ixdedor.client.common.email.prefs;

import com.ixdedor.common.email.SmtpConnectionSecurity;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Combo;

/**
 * Encapsulates a ComboViewer of possible SMTP connections security options.
 */
public class SmtpConnectionSecurityComboViewer extends ComboViewer {
	
	/**
	 * Instances a new {@code SmtpConnectionSecurityComboViewer} around the given combo list.
	 * 
	 * @param list the combo {@code SmtpConnectionSecurityComboViewer} is bound to
	 */
	public SmtpConnectionSecurityComboViewer(Combo list) {
		super(list);
		// Providers are set before the input because setInput makes the viewer fetch elements and
		// labels through them.
		setLabelProvider(new IQEnumLabProvider());
		setContentProvider(new IQEnumContentProvider());
		// The input must be a SmtpConnectionSecurity[]; the content provider casts it directly, so
		// any other type throws ClassCastException.
		setInput(SmtpConnectionSecurity.getAllFormats());
	}
	
	/**
	 * Provides content for the combo viewer from an array of SmtpConnectionSecurity.
	 *
	 * @see org.eclipse.jface.viewers.IContentProvider
	 */
    private class IQEnumContentProvider implements IStructuredContentProvider {
    	
    	/**
		 * Returns the SmtpConnectionSecurity[] so the it get iterated over by the viewer to get the label text
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider
		 */
    	@Override
    	public Object[] getElements(Object inputElement) { return (SmtpConnectionSecurity[]) inputElement; }
    	
    	@Override
    	public void dispose() { }        
    
    	@Override
    	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
    }
    
    /**
  	 * Provides label text for the combo viewer from an SmtpConnectionSecurity.
  	 */
    private class IQEnumLabProvider extends LabelProvider {

    	@Override
    	public String getText(Object element) {
    		// Every element comes from the SmtpConnectionSecurity[] input, so this cast holds. The
    		// preference page reads getDefaultPort from these same elements when the selection
    		// changes.
    		return ((SmtpConnectionSecurity)element).getDescription();
    	}
    }
}
