/*
 * Shows the logged-in customer's account details as read-only labels, with a link to renew and a
 * link to the services agreement. createContents builds the labels empty and registers the shared
 * IQPreferencesListener on the dialog; when the listener switches to this page it calls
 * setCustomer and validate, which fill the labels. The page never edits the customer:
 * updateCustomer and updateGalleryConfig do nothing, and hasChanged is always false. The bold font
 * made in createContents belongs to this page and is disposed in performOk or performCancel.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.publisher.utils.RegistrationManager;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.customer.CustomerPlan;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Preferences page showing the Customer's account data
 * @see PreferencePage
 */
public class MyAccountPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage,
																		CustomerSettingContainer {
	
	/**
	 * Value labels, filled by setCustomer; they stay null until createContents runs, which
	 * setCustomer checks before writing to them.
	 */
	Label accountId;
	Label plan;
	Label memberSince;
	Label expirationDate;
	Label processingRate;
	Label transactionFee;
	
	/**
	 * Made from the system font's data, so it must be disposed by this page.
	 */
	private Font boldFont;
	
	/**
	 * Main Callback method for building UI
	 */
	protected Control createContents(Composite parent) {
		((IPageChangeProvider) getContainer()).addPageChangedListener(IQPreferencesListener.getInstance(true));

		Composite main = new Composite(parent, SWT.NONE);
		// Each row puts a caption in column one and its value across columns two and three. The
		// expiration row is the exception: its value takes one column so the renew link fits in
		// the third.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(main);
		
		new Label(main, SWT.NONE).setText("Customer ID: ");
		accountId = new Label(main, SWT.NONE);
		// Only the first FontData entry is copied and made bold, then turned into a new Font.
		FontData fontData = accountId.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		boldFont = new Font(parent.getDisplay(), fontData);
		accountId.setFont(boldFont);
		
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).span(2,1).applyTo(accountId);
		
		// An empty label across all three columns adds a blank row between the customer ID and the
		// plan details.
		GridDataFactory.fillDefaults().span(3,1).applyTo(new Label(main, SWT.NONE));

		new Label(main, SWT.NONE).setText("Membership Plan: ");
		plan= new Label(main, SWT.NONE);
		GridDataFactory.fillDefaults().span(2,1).applyTo(plan);
		
		new Label(main, SWT.NONE).setText("Member Since: ");
		memberSince = new Label(main, SWT.NONE);
		GridDataFactory.fillDefaults().span(2,1).applyTo(memberSince);
		
		new Label(main, SWT.NONE).setText("Expiration Date: ");
		expirationDate = new Label(main, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(expirationDate);
		
		HyperlinkGroup group = new HyperlinkGroup(parent.getDisplay());
		
		Hyperlink link = new Hyperlink(main, SWT.NONE);
		link.setText("Renew Membership");
		link.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                try {
					// If the browser cannot be opened, the error is only printed and the user sees
					// nothing.
					BrowserLaunch.openURL("http://www.publisher.example/renew.html");
				} catch (UnsupportedOperationException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				}
            }
        });
		group.add(link);
		
		new Label(main, SWT.NONE).setText("Order Processing Rate: ");
		processingRate= new Label(main, SWT.NONE);
		GridDataFactory.fillDefaults().span(2,1).applyTo(processingRate);
		
		new Label(main, SWT.NONE).setText("Transaction Fee: ");
		transactionFee= new Label(main, SWT.NONE);
		GridDataFactory.fillDefaults().span(2,1).applyTo(transactionFee);
		
		GridDataFactory.fillDefaults().span(3,1).applyTo(new Label(main, SWT.NONE));
		
		//iqAgreement - link that shows the service agreement terms
		Hyperlink iqAgreement = new Hyperlink(main, SWT.NONE);
		iqAgreement.setText("PhotoVendor Internet Master Services Agreement");
		iqAgreement.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                try {
					// A StatusException from showing the terms is only printed and is not reported
					// in the dialog.
					RegistrationManager.handleTerms(true);
				} catch (StatusException e1) {
					e1.printStackTrace();
				}
            }
        });
		group.add(iqAgreement);
		
		return main;
	}

	@Override
	public void init(IWorkbench workbench) {

	}

	/**
	 * The page is valid only while there is no error message.
	 */
	@Override
	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
		// Validity follows the message: a null message makes the page valid, and any text makes it
		// invalid.
		setValid(newMessage == null);
	}

	/**
	 * Nothing to check on a read-only page; the listener still calls this after setCustomer.
	 */
	@Override
	public void validate() {
	}

	/**
	 * @see com.ixdedor.client.publisher.prefs.CustomerSettingContainer#setCustomer(com.ixdedor.common.core.data.customer.Customer, com.ixdedor.common.core.data.gallery.GalleryConfig)
	 */
	@Override
	public void setCustomer(Customer customer, GalleryConfig galleryConfig) {		
		// The labels exist only after createContents has run.
		if(customer != null && accountId != null) {
			// The ID and signup date come from the customer passed in, but the plan comes from
			// CustomerManager's own customer. With no plan, only the ID is filled.
			accountId.setText(customer.getID());
			CustomerPlan plan = CustomerManager.getInstance().getCustomer().getPlan();
			if(plan != null) {
				this.plan.setText(plan.getName());
				memberSince.setText(CommonFormats.US_DATE_FORMAT.format(customer.getSignupDate()));
				expirationDate.setText( CommonFormats.US_DATE_FORMAT.format(plan.getExpirationDate()));
				// When IQUtils.subtractDays of expiration and today gives less than 30, the date
				// is shown in red.
				if(IQUtils.subtractDays(plan.getExpirationDate(), new Date())<30)
					expirationDate.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				NumberFormat instance = NumberFormat.getPercentInstance();
				// The percent format multiplies by 100, so a processing rate of 0.025 plus a
				// commission of 0.01 shows as 3.5%, and up to three decimals are kept, for example
				// 3.125%.
				instance.setMaximumFractionDigits(3);
				processingRate.setText(instance.format(
						plan.getProcessingRate() + plan.getCommissionRate()));
				transactionFee.setText(CommonFormats.US_CURRENCY.format(plan.getTransactionFee()));
				// The labels were created empty, so the columns are sized again for their text.
				expirationDate.getParent().layout();
			}
		}
	}

	/**
	 * When the user leaves this page, the listener calls both update methods. Here they do
	 * nothing, because the page holds no edits.
	 */
	@Override
	public void updateCustomer() {
		
	}

	@Override
	public void updateGalleryConfig() {
		
	}

	@Override
	protected void performApply() {

	}

	@Override
	public boolean performOk() {

		
		// The isDisposed check keeps the font from being disposed twice when both OK and cancel
		// paths run.
		if(boldFont != null && !boldFont.isDisposed())
			boldFont.dispose();



		return true;
	}

	@Override
	public boolean performCancel() {
		if(boldFont != null && !boldFont.isDisposed())
			boldFont.dispose();
		return true;
	}

	/**
	 * This implementation does not currently do anything.
	 */
	protected void performDefaults() {

	}

	/**
	 * Returns false always.  No updates can be made on this pane.
	 */
	@Override
	public boolean hasChanged() {
		// Returning false means this page never sets the listener's changed flag, so it never
		// starts a customer upload by itself.
		return false;
	}

	/**
	 * No-Op.  No updates can be made on this pane.
	 */
	@Override
	public void setHasChanged(boolean hasChanged) {
	}


}
