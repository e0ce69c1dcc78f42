/*
 * Preference page that shows the customer's Vando URL as a clickable link above a
 * VandoViewPreferencesPart, and acts as that part's CustomerSettingContainer. Error messages set
 * through the container also set the page's validity. setCustomer fills both the link and the part
 * once customer data arrives. Apply, OK, Cancel and Restore Defaults save nothing here; they go to
 * the shared IQPreferencesListener instance, which createContents registers as a page-changed
 * listener on the dialog.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class VandoViewPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage, CustomerSettingContainer {

	private VandoViewPreferencesPart viewPrefsPart;
	private Link lblVandoUrl;
	
	@Override
	public void init(IWorkbench workbench) {
	}

	
	@Override
	protected Control createContents(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(main);
		
		// view url
		Composite compVandoUrl = new Composite(main, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(compVandoUrl);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(compVandoUrl);
		Label lbl = new Label(compVandoUrl, SWT.NONE);
		lbl.setText("Vando URL: ");
		// Shows the '<a>url</a>' text set by setCustomer, while the plain URL kept in its data is
		// what the click handler opens.
		lblVandoUrl = new Link(compVandoUrl, SWT.NONE);
		// vandoUrlSelection is a field initializer, so it is already set when createContents runs.
		lblVandoUrl.addSelectionListener(vandoUrlSelection);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(lblVandoUrl);
		
		createViewPreferences(main);
		
		// The next statement casts getContainer() to IPageChangeProvider, so the hosting dialog
		// must implement it. It asks getInstance(true), while the perform methods below ask
		// getInstance(false) and skip a null result.
		PublisherUIUtils.createLabel(parent, "denotes required field", true);
		((IPageChangeProvider)getContainer()).addPageChangedListener(IQPreferencesListener.getInstance(true));

		return main;
	}

	private void createViewPreferences(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(main);
		// This page is passed in as the part's container, so the part's error messages come back
		// through setErrorMessage.
		viewPrefsPart = new VandoViewPreferencesPart(this, main, false);
	}
	
	@Override
	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
		// null clears the message and makes the page valid; any message marks the page invalid,
		// which the preference dialog uses to refuse OK.
		setValid(newMessage == null);
	}

	public void validate() {
		this.viewPrefsPart.validate();
	}

	@Override
	public void setCustomer(Customer customer, GalleryConfig galleryConfig) {
		// The ID is upper-cased and appended to the base URL, e.g. an ID 'abc' gives URL_VANDO +
		// '/ABC'.
		String url = UrlProvider.URL_VANDO + "/" + customer.getID().toUpperCase();
		// The link and the part stay null until createContents runs, so an earlier call skips
		// them.
		if (lblVandoUrl != null) {
			lblVandoUrl.setText("<a>" + url + "</a>");
			lblVandoUrl.setData(url);
		}
		if (viewPrefsPart != null) {
			viewPrefsPart.updateContents(customer, galleryConfig);
		}
	}

	@Override
	public void updateCustomer() {
		this.viewPrefsPart.getUpdatedCustomer();
	}
	
	@Override
	public void updateGalleryConfig() {
		this.viewPrefsPart.getUpdatedGalleryConfig();
	}
	
	@Override 
	protected void performApply() {
		// Apply saves through the shared listener, if one exists, and keeps it for further edits.
		// OK also clears it, and Cancel only clears it.
		IQPreferencesListener instance = IQPreferencesListener.getInstance(false);
		if (instance != null)
			instance.updateCustomer();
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
			// Restore Defaults reloads the customer data through the listener instead of resetting
			// the fields locally.
			instance.refreshCustomer();
		}
	}
	
	
	
	
	/**
	 * Returns if changes have been made to at least one Vando control.
	 */
	public boolean hasChanged() {
		return viewPrefsPart.hasChanged();
	}
	
	/**
	 * Sets whether a Vando View control has been modified from its original value.
	 */
	public void setHasChanged(boolean hasChanged) {
		this.viewPrefsPart.setHasChanged(hasChanged);
	}


	
/* 	LISTENERS   */
	private SelectionAdapter vandoUrlSelection = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			try {
				// Opens the URL stored by setCustomer. Browser failures are wrapped in
				// DataLoadException and passed to the common handler.
				BrowserLaunch.openURL((String) lblVandoUrl.getData());
			} catch (UnsupportedOperationException ex) {
				IxdeDorExceptionUtil.handleException(new DataLoadException("Failed to open browser", ex));
			} catch (InvocationTargetException ex) {
				IxdeDorExceptionUtil.handleException(new DataLoadException("Failed to open browser", ex));
			}
		}
	};
}
