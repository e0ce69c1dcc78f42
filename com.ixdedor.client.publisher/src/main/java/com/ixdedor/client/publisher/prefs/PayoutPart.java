/*
 * Builds and runs the payout settings form: payout type shown as text, a payable-to name, a
 * minimum payout amount and a payout frequency. updateContents fills the widgets from a Customer
 * and keeps that Customer, validate checks the fields and reports the first problem through the
 * container's setErrorMessage, and getUpdatedCustomer writes the widget values back into the same
 * Customer. Edits to either text field call the container's validate and raise hasChanged; a
 * frequency choice only triggers validation. updateContents must run before validate reads the
 * payout type or getUpdatedCustomer compares frequencies.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.customer.CustomerPlan;
import com.ixdedor.common.core.data.customer.support.PayoutFrequency;
import com.ixdedor.common.core.data.support.DescriptiveEnumRegistry;
import com.ixdedor.common.core.data.support.PayoutType;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class PayoutPart {

	/**
	 * Fixed US symbols make "." the only decimal separator, matching what the verify listener lets
	 * through whatever the user's locale.
	 */
	private static final NumberFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
	
	private Text minAmount;
	private Text checkPayable;
	private IQEnumComboViewer freqViewer;
	private Label payoutType;
	private CustomerSettingContainer container;
	/**
	 * Raised by the text-field modify listener and by a frequency change in getUpdatedCustomer;
	 * cleared by updateContents and setHasChanged.
	 */
	private boolean hasChanged = false;
	private Customer customer;
	private CustomerPlan plan;
	
	/**
	 * Create the contents of the UI Element.
	 * 
	 * @param container
	 * @param parent
	 */
	public PayoutPart(CustomerSettingContainer container, Composite parent){
		this.container = container;
		createUI(parent);
	}
	
	private void createUI(Composite parent){
		plan = CustomerManager.getInstance().getCustomer().getPlan();
		
		GridDataFactory.fillDefaults().applyTo(parent);
		// Three columns: label, value, and a third cell used by the deposit-form link on the first
		// row; the other inputs span two cells to fill it.
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(parent);
		
		/*
		 * Payout Type
		 */
		PublisherUIUtils.createLabel(parent, "Payout Type: ", false);
		payoutType = new Label(parent, SWT.NONE);
		GridDataFactory.swtDefaults().align(GridData.FILL, SWT.CENTER)
			.grab(true, false).applyTo(payoutType);
		
		final HyperlinkGroup group = new HyperlinkGroup(parent.getDisplay());
		final Hyperlink link = new Hyperlink(parent,SWT.NONE);
		link.setText("Direct Deposit Form");
		link.addHyperlinkListener(new HyperlinkAdapter(){
			public void linkActivated(HyperlinkEvent e){		         
				try {
					// Lab 64 has its own direct deposit form
					if(customer.getLab().getID() == 64){
						BrowserLaunch.openURL("http://downloads.example/docs/directDeposit-lab.pdf");
					}
					else{
						BrowserLaunch.openURL("http://downloads.example/docs/directDeposit.pdf");
					}
				} catch (UnsupportedOperationException ex) {
					ex.printStackTrace();
				} catch (InvocationTargetException ex) {
					ex.printStackTrace();
				}
		    }
		});
		group.add(link);
		

		
		/*
		 * Check(s) Payable to
		 */
		PublisherUIUtils.createLabel(parent, "Payment Payable To:", true);
		checkPayable = new Text(parent, SWT.BORDER);
		GridDataFactory.swtDefaults().align(GridData.FILL, SWT.CENTER).span(2, 1)
			.grab(true, false).applyTo(checkPayable);

		// Shared by both text fields, so any keystroke in either revalidates the page and marks
		// the form changed.
		ModifyListener modify = new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				PayoutPart.this.container.validate();
				hasChanged = true;
				
			}
			
		};
		
		checkPayable.addModifyListener(modify);
		
		/*
		 * Minimum Payout Amount
		 */
		PublisherUIUtils.createLabel(parent, "Minimum Amount:", true);
		minAmount = new Text(parent, SWT.BORDER);
		GridDataFactory.swtDefaults().hint(120, -1).span(2, 1).applyTo(minAmount);
		minAmount.addModifyListener(modify);
		minAmount.addVerifyListener(new VerifyListener() {	
			@Override
			public void verifyText(VerifyEvent event) {
				// The pattern allows only digits with at most one point, so a paste of "1a" or
				// "1.2.3" is rejected as a whole.
				if(!Pattern.matches("^(\\d*(\\.)?\\d*)$", event.text)) {
					event.doit = false;
				}
				else if(event.text.contains(".")) {
					// Allow only one decimal point unless the existing one is being replaced
					Text tb = ((Text)event.widget);
					// Example: the field holds "12.5" and "." is typed at the end; the replaced
					// range is empty, so the point is stripped and nothing is inserted. Selecting
					// "2.5" and typing "." keeps it, since the selected range holds the old point.
					if(tb.getText().contains(".") && !tb.getText().substring(event.start, event.end).contains(".")) {
						event.text = event.text.replace(".", "");
					}
				}
			}
		});
		
		/*
		 * Payout Frequency
		 */
		PublisherUIUtils.createLabel(parent, "Payout Frequency:", true);
		Combo freqCombo = new Combo(parent, SWT.READ_ONLY);
		freqViewer = new IQEnumComboViewer(freqCombo, PayoutFrequency.class);
		// Selecting a frequency only revalidates; a changed frequency is detected later when
		// getUpdatedCustomer compares it with the customer.
		freqViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				PayoutPart.this.container.validate();
				
			}
			
		});
		GridDataFactory.swtDefaults().span(2, 1).applyTo(freqCombo);
	}

	public boolean validate(){
		/*Check Payable To*/
		if (checkPayable.getText() == null || checkPayable.getText().equals("")) {
			container.setErrorMessage("Check Payable To field is required.");
			return false;
		}
		
		/*Minimum Amount*/
		String amount = minAmount.getText();
		try {
			// DecimalFormat.parse reads from the start of the text; an empty field throws and
			// falls to the catch below.
			Number number = format.parse(amount);
			// Direct deposit needs at least 50 and every other payout type at least 100; for
			// example 75 passes for direct deposit and fails otherwise.
			if(customer.getPayoutSettings().getPayoutType() == PayoutType.DIRECT_DEPOSIT) {
				if(number.doubleValue() < 50) {
					container.setErrorMessage("Minimum Amount must be a number greater than $50.");
					return false;
				}
			}
			else {
				if(number.doubleValue() < 100) {
					container.setErrorMessage("Minimum Amount must be a number greater than $100.");
					return false;
				}
			}
		} catch (ParseException e) {
			container.setErrorMessage("Minimum Amount must be a number greater than $100.");
			return false;
		}
		
		/*Payout Frequency*/
		if(freqViewer.getSelection().isEmpty()){
			container.setErrorMessage("Payout Frequency field is required.");
			return false;
		}

		// Clearing the message tells the container the form is valid.
		container.setErrorMessage(null);
		return true;
	}

	/**
	 * @return the hasChanged
	 */
	public boolean hasChanged() {
		return hasChanged;
	}

	/**
	 * @param hasChanged the hasChanged to set
	 */
	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}
	
	public void updateContents(Customer customer) {
		this.customer = customer;
		
		// Payout Type
		if(customer.getPayoutSettings().getPayoutType() != null)
			payoutType.setText(customer.getPayoutSettings().getPayoutType().getDescription());
		
		// Check Pay to
		setText(checkPayable, customer.getPayoutSettings().getChecksPayableTo());
		
		// Batch Min formatted to two decimal places
		setText(minAmount, String.format(Locale.US, "%.2f",
				customer.getPayoutSettings().getBatchMinimum()));
		
		// Batch Freq Enum
		freqViewer.setSelection(new StructuredSelection(DescriptiveEnumRegistry.getEnumForId(PayoutFrequency.class, 
				customer.getPayoutSettings().getBatchFrequency())));
		
		//Clear Data
		hasChanged = false;
	}
	
	private void setText(Text field, String data) {
		if(data != null)
			field.setText(data);
	}
	
	public Customer getUpdatedCustomer(){
		if (customer == null){
			customer = new Customer();
		}
		// Reads the ID of the selected PayoutFrequency; only a differing ID is written and flagged
		// as a change.
		int newPayoutFreq = ((PayoutFrequency)((StructuredSelection)freqViewer.getSelection()).getFirstElement()).getID();
		if(newPayoutFreq != customer.getPayoutSettings().getBatchFrequency()) {
			customer.getPayoutSettings().setBatchFrequency(newPayoutFreq);
			hasChanged = true;
		}
				
		// If the amount does not parse, the customer keeps its previous minimum; the payable-to
		// name below is written regardless.
		try {
			customer.getPayoutSettings().setBatchMinimum(format.parse(
					minAmount.getText()).floatValue());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		customer.getPayoutSettings().setChecksPayableTo(checkPayable.getText());
		
		return customer;
	}	
}
