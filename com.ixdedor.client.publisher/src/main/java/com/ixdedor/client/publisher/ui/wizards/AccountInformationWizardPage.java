/*
 * Builds a wizard page that shows a contact-details form part and a payout form part, each inside
 * its own titled section, and passes the page's container calls on to both parts. Creating the
 * page builds the account part before the payout part and only then runs validate, because
 * validate uses both. Validation asks the payout part only when the account part passes. The page
 * counts as complete exactly when its error message is null. Customer data comes in through
 * setCustomer and goes out through updateCustomer, and the page reports a change when either part
 * reports one.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.publisher.prefs.AccountInformationPart;
import com.ixdedor.client.publisher.prefs.CustomerSettingContainer;
import com.ixdedor.client.publisher.prefs.PayoutPart;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AccountInformationWizardPage extends FormWizardPage implements CustomerSettingContainer {

	/**
	 * Set in createAccountSection; null until the page area is created.
	 */
	private AccountInformationPart accountInfo;
	/**
	 * Set in createPayoutSection; null until the page area is created.
	 */
	private PayoutPart payoutPart;
	
	public AccountInformationWizardPage() {
		super("AccountInfo");
	}

	@Override
	public Control createWizardPageArea(Composite parent)
	{
		setTitle("Account Preferences");
		setDescription("Please enter your information below to configure your IxdeDor Account.");
		
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iqLogo100.png"));
		
		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(main);
		
		createAccountSection(main);
		GridDataFactory.swtDefaults().applyTo(getToolkit().createLabel(main, " "));
		
		createPayoutSection(main);
		// Runs only after both sections exist, since validate dereferences both part fields
		// without a null check.
		validate();
		GridDataFactory.swtDefaults().applyTo(getToolkit().createLabel(main, " "));
		GridDataFactory.swtDefaults().applyTo(getToolkit().createLabel(main, " "));
		PublisherUIUtils.createLabel(main, "denotes required field", true);
		
		return main;
	}
	
	private void createPayoutSection(Composite parent)
	{
		Section section = getToolkit().createSection(parent, Section.TITLE_BAR);
		section.setText("Payout Settings");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
		
		Composite main = new Composite(section, SWT.NONE);
		payoutPart = new PayoutPart(this, main);
		section.setClient(main);
	}
	
	private void createAccountSection(Composite parent)
	{
		Section section = getToolkit().createSection(parent, Section.TITLE_BAR);
		section.setText("Contact Information");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
		
		Composite main = new Composite(section, SWT.NONE);
		accountInfo = new AccountInformationPart(this, main);
		section.setClient(main);
	}

	@Override
	public void validate()
	{
		// The payout part is checked only when the account part passes.
		boolean valid = accountInfo.validate();
		
		if (valid)
		{
			payoutPart.validate();
		}
	}

	@Override
	public void setErrorMessage(String newMessage)
	{
		super.setErrorMessage(newMessage);
		// Ties completeness to the message, so any non-null error disables advancing and clearing
		// the message (null) re-enables it.
		setPageComplete(newMessage == null);		
	}
	
	
	@Override
	public void setCustomer(Customer customer, GalleryConfig galleryConfig) {
		// The guards let a customer arrive before the page area is built; the parts are still null
		// then and the call does nothing.
		if (accountInfo != null)
			accountInfo.updateContents(customer);
		if (payoutPart != null)
			payoutPart.updateContents(customer);
	}
	
	
	public IWizardPage getPreviousPage() {
		// With no previous page, the JFace wizard leaves Back disabled on this page.
		return null;
	}

	@Override
	public boolean hasChanged() {
		// Unlike setCustomer, this and the following overrides assume both parts already exist.
		if (accountInfo.hasChanged() || payoutPart.hasChanged())
			return true;
		return false;
	}

	@Override
	public void setHasChanged(boolean hasChanged) {
		accountInfo.setHasChanged(hasChanged);
		payoutPart.setHasChanged(hasChanged);
	}

	@Override
	public void updateCustomer() {
		// Both return values are ignored here.
		accountInfo.getUpdatedCustomer();
		payoutPart.getUpdatedCustomer();
	}

	@Override
	public void updateGalleryConfig() {
		//Not Used
	}


}
