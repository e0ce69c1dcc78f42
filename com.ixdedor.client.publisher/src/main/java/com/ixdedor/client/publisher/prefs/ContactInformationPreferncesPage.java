/*
 * A workbench preference page that hosts AccountInformationPart and serves as its
 * CustomerSettingContainer. Error messages from the part become the page's message and set its
 * validity. Apply, OK, Cancel and Defaults delegate to the shared IQPreferencesListener, which
 * createContents creates and registers for page changes before building the form.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.publisher.utils.PublisherUIUtils;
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

public class ContactInformationPreferncesPage extends PreferencePage implements
		IWorkbenchPreferencePage, CustomerSettingContainer {

	private AccountInformationPart accountInfo = null;
	
	
	@Override
	protected Control createContents(Composite parent) {
		((IPageChangeProvider)getContainer()).addPageChangedListener(IQPreferencesListener.getInstance(true));
		
		Composite main = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		
		// The part lays out this composite itself.
		Composite con = new Composite(main, SWT.NONE);
		
		accountInfo = new AccountInformationPart(this, con);
		PublisherUIUtils.createLabel(parent, "denotes required field", true);
		
		// An empty form starts invalid: no format check runs on empty fields, so the first message
		// is "First Name is required."
		validate();
		
		return main;
	}
	
	@Override
	public void init(IWorkbench workbench) {}
	

	@Override
	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
		// The page is valid only when no message is shown.
		setValid(newMessage == null);
	}

	@Override
	public void validate() {
		// Needs createContents to have run, as do updateCustomer and hasChanged, since accountInfo
		// is null until then.
		accountInfo.validate();
	}

	@Override
	public void setCustomer(Customer customer, GalleryConfig galleryConfig) {
		// Calls before the form exists are ignored; galleryConfig is not used here.
		if(accountInfo!=null){
			accountInfo.updateContents(customer);
		}
	}

	@Override
	public void updateCustomer() {
		// The return value is unused; the effect is copying the field text into the held Customer.
		accountInfo.getUpdatedCustomer();
	}

	@Override
	protected void performApply() {
		IQPreferencesListener instance = IQPreferencesListener.getInstance(false);
		// getInstance(false) may return null, and then Apply does nothing.
		if(instance != null){
			instance.updateCustomer();
		}
	}

	@Override
	public boolean performOk() {
		IQPreferencesListener instance = IQPreferencesListener.getInstance(false);
		if(instance != null){
			instance.updateCustomer();
			// OK saves and then clears the shared instance; Cancel below clears it without saving.
			instance.clearInstance();
		}
		
		return true;
		
	}

	@Override
	public boolean performCancel() {
		IQPreferencesListener instance = IQPreferencesListener.getInstance(false);
		if(instance != null){
			instance.clearInstance();
		}
		
		return true;
	}

	@Override
	protected void performDefaults() {
		IQPreferencesListener instance = IQPreferencesListener.getInstance(false);
		if(instance != null){
			// Reloads the customer through the listener rather than restoring preference defaults.
			instance.refreshCustomer();
		}
	}

	@Override
	public boolean hasChanged() {
		return accountInfo.hasChanged();
	}

	@Override
	public void setHasChanged(boolean hasChanged) {
		accountInfo.setHasChanged(hasChanged);
	}

	@Override
	public void updateGalleryConfig() {}
	
}
