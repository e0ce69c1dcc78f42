/*
 * Hosts a MyStudioPart inside a workbench preference page and hands the page's customer-setting
 * calls (validate, setCustomer, change tracking) to that part. Building the contents registers the
 * shared IQPreferencesListener on the dialog so it hears page changes. The Apply, OK, Cancel and
 * Defaults buttons do not touch the part directly; they fetch the existing listener and ask it to
 * update, clear or refresh the customer. The part field stays null until createContents runs, so
 * only setCustomer checks for that.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MyStudioPreferencesPage extends PreferencePage implements
		CustomerSettingContainer, IWorkbenchPreferencePage {

	MyStudioPart part = null;
	
	public MyStudioPreferencesPage() {
		// Empty constructor.
	}
	
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		((IPageChangeProvider)getContainer()).addPageChangedListener(IQPreferencesListener.getInstance(true));
		
		Composite main = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		Composite con = new Composite(main, SWT.NONE);
		// The part lays itself out in its own child composite; main only makes that child span the
		// width.
		part = new MyStudioPart(this, con);
		
		// Runs once after the part exists so the page's valid state and error message match the
		// fields from the start.
		validate();
		return main;
	}
	
	
	
	@Override
	public void validate() {
		part.validate();
	}

	@Override
	public void setCustomer(Customer customer, GalleryConfig galleryConfig) {
		// A customer pushed in before createContents has built the part is dropped here.
		if (part != null) part.updateContents(customer);
	}

	@Override
	public void updateCustomer() {
		part.getUpdatedCustomer();
		
	}

	@Override
	public void updateGalleryConfig() {
	}

	@Override
	public boolean hasChanged() {
		return part.hasChanged();
	}

	@Override
	public void setHasChanged(boolean hasChanged) {
		part.setHasChanged(hasChanged);
	}
	
	@Override
	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
		// Any non-null message marks the page invalid and clearing it with null makes it valid
		// again, so validation only needs to set or clear the message.
		this.setValid(newMessage == null);
	}
	
	@Override
	protected void performApply() {
		IQPreferencesListener instance = IQPreferencesListener.getInstance(false);
		if (instance != null) {
			instance.updateCustomer();
		}
	}

	@Override
	public boolean performOk() {
		IQPreferencesListener instance = IQPreferencesListener.getInstance(false);
		
		if (instance != null) {
			instance.updateCustomer();
			// OK first pushes the edits through the listener, then clears it; Cancel only clears,
			// so nothing is written.
			instance.clearInstance();
		}

		return true;
	}
	
	@Override
	public boolean performCancel() {
		IQPreferencesListener instance = IQPreferencesListener.getInstance(false);
		if (instance != null) {
			instance.clearInstance();
		}
		
		return true;
	}
	
	@Override
	protected void performDefaults() {
		IQPreferencesListener instance = IQPreferencesListener.getInstance(false);
		
		if (instance != null) {
			instance.refreshCustomer();
		}
	}
	
}
