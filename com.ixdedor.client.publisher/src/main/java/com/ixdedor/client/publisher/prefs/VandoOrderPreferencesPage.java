/*
 * Order preferences page that places a VandoOrderPreferencesPart in a three-column composite and
 * forwards validation, customer and gallery-config loading, write-back and change tracking to it.
 * Unlike the payout pages, it also forwards updateGalleryConfig and passes the GalleryConfig along
 * with the customer. Apply, OK, Cancel and Defaults go through the existing IQPreferencesListener
 * instance, which createContents registers for page changes after the form is built.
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class VandoOrderPreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage, CustomerSettingContainer {

	private VandoOrderPreferencesPart orderPrefsPart;
	
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main);
		// The outer one-column composite fills the width; the part gets its own three-column grid
		// from createOrderPreferences.
		GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).grab(true, false).applyTo(main);

		createOrderPreferences(main);

		// Created on parent after main, so the legend sits outside the returned composite, after
		// the form.
		PublisherUIUtils.createLabel(parent, "denotes required field", true);
		
		((IPageChangeProvider)getContainer()).addPageChangedListener(IQPreferencesListener.getInstance(true));
		
		return main;
	}

	private void createOrderPreferences(Composite parent){
		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(main);
		GridDataFactory.swtDefaults().align(GridData.FILL, SWT.CENTER).grab(true, false).applyTo(main);
		
		orderPrefsPart = new VandoOrderPreferencesPart(this, main);

	}

	@Override
	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
		this.setValid(newMessage == null);
	}
	
	@Override
	public void validate() {
		// Not guarded against a null part, so it depends on createContents having run first;
		// setCustomer below is the only guarded call.
		orderPrefsPart.validate();
	}

	@Override
	public void setCustomer(Customer customer, GalleryConfig galleryConfig) {
		if(orderPrefsPart != null)
			orderPrefsPart.updateContents(customer, galleryConfig);

	}

	@Override
	public void updateCustomer() {
		orderPrefsPart.getUpdatedCustomer();
	}

	@Override
	public void updateGalleryConfig() {
		// Delegates gallery-config write-back to the part; the returned value is not kept here.
		orderPrefsPart.getUpdatedGalleryConfig();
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
		return orderPrefsPart.hasChanged();
	}

	@Override
	public void setHasChanged(boolean hasChanged) {
		orderPrefsPart.setHasChanged(hasChanged);
	}

}
