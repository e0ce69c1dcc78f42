/*
 * Payout settings preference page that wraps a PayoutPart and forwards validation, customer
 * loading and change tracking to it. Like the other preference pages in this package, it registers
 * the shared IQPreferencesListener for page changes and routes Apply, OK, Cancel and Defaults
 * through the existing listener instance.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PayoutPreferncesPage extends PreferencePage implements
IWorkbenchPreferencePage, CustomerSettingContainer {

	private PayoutPart payoutPart = null;
	
	@Override
	protected Control createContents(Composite parent) {
		((IPageChangeProvider)getContainer()).addPageChangedListener(IQPreferencesListener.getInstance(true));
		
		Composite main = new Composite(parent, SWT.NONE);
		// The legend is added to parent, beside main rather than inside the composite this method
		// returns.
		PublisherUIUtils.createLabel(parent, "denotes required field", true);
		payoutPart = new PayoutPart(this, main);
		
		// Runs before any customer is loaded; PayoutPart.validate stops at the still-empty
		// payable-to field, so the page opens invalid with that message.
		validate();
		return main;
			
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
		this.setValid(newMessage == null);
	}
	
	@Override
	public void validate() {
		payoutPart.validate();
	}

	@Override
	public void setCustomer(Customer customer, GalleryConfig galleryConfig) {
		if(payoutPart != null)
			payoutPart.updateContents(customer);
	}

	@Override
	public void updateCustomer() {
		// PayoutPart writes the field values into the Customer it holds, so the returned object is
		// not needed here.
		payoutPart.getUpdatedCustomer();
	}

	@Override
	public void updateGalleryConfig() {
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
			// After pushing edits the listener is cleared; Cancel below only clears it.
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

	@Override
	public boolean hasChanged() {
		return payoutPart.hasChanged();
	}

	@Override
	public void setHasChanged(boolean hasChanged) {
		payoutPart.setHasChanged(hasChanged);
	}

}
