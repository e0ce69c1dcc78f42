/*
 * Supplies a details page with no data or editable state that shows one centred line of help text,
 * asking the user to add categories and packages and drag in products. Each inline image key in
 * the text is tied to an add-category or add-package button icon. All lifecycle methods do
 * nothing, and the page never reports itself dirty or stale.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.publisher.utils.Constants;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EmptyPricesheetPage implements IDetailsPage,Constants {

	
	protected IManagedForm form;
	protected FormToolkit toolkit;

	public void initialize(IManagedForm form) {
		this.form = form;
		this.toolkit = form.getToolkit();

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IPartSelectionListener#selectionChanged(org.eclipse.ui.forms.IFormPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#commit(boolean)
	 */	
	public void commit(boolean onSave) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#isDirty()
	 */
	public boolean isDirty() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#isStale()
	 */
	public boolean isStale() {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.IFormPart#refresh()
	 */
	public void refresh() {
	}

	/**
	 * Lays out a three-by-three grid with the help text in the centre cell. The side columns'
	 * spacers and the top and bottom rows' spacers grab the extra space, which keeps the text
	 * centred both ways.
	 */
	public void createContents(Composite parent) {
		GridLayoutFactory.swtDefaults().applyTo(parent);

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(3).applyTo(main);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(toolkit.createLabel(main, ""));
		GridDataFactory.fillDefaults().grab(false, true).applyTo(toolkit.createLabel(main, ""));
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(toolkit.createLabel(main, ""));
		
		toolkit.createLabel(main, "");
		
		// The href of each img tag is a key that must match a setImage call below, or that image
		// is not shown.
		FormText text = toolkit.createFormText(main, false);
        StringBuffer buffer = new StringBuffer();
        buffer.append("<form>");
        buffer.append("<p>");
        buffer.append("To get started, add Categories <img href=\"image\"/>, Packages <img href=\"pkg\"/>, and drag Products from any of your catalogs.");
        buffer.append("</p>");
        buffer.append("</form>");
        text.setImage("image", CommonClientUI.getDefault().getImage("icons/button/button_add_category.png"));
        text.setImage("pkg", CommonClientUI.getDefault().getImage("icons/button/button_add_package.png"));
        // The true arguments make FormText parse the markup tags and turn URLs into links, rather
        // than showing the text as typed.
        text.setText(buffer.toString(), true, true);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
        
        toolkit.createLabel(main, "");
        // Bottom-left filler cell. Every grid cell needs a widget so that each later label falls
        // into its intended column.
        toolkit.createLabel(main, "");
        
        GridDataFactory.fillDefaults().grab(false, true).applyTo(toolkit.createLabel(main, "")); // right side spacer
        toolkit.createLabel(main, "");

	}

	public boolean setFormInput(Object input) {
		return false; // not used
	}

	public void setFocus() {
	}
}
