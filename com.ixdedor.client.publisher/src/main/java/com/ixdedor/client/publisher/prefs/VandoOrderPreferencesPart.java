/*
 * Builds the order settings form (minimum order, tax, shipping, handling, shipment type, pick-up
 * location and thank-you message) inside a parent composite and moves values between it and a
 * GalleryConfig. updateContents copies the config into the controls, turning stored fractions into
 * percentages. getUpdatedGalleryConfig writes the controls back into that same config object,
 * turning percentages back into fractions. Every control's listener calls container.validate() and
 * sets hasChanged. validate() checks the fields top to bottom and reports only the first failure
 * through the container, clearing the message when all checks pass. updateContents must run before
 * getUpdatedGalleryConfig, which otherwise returns null.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.support.HandlingRateType;
import com.ixdedor.common.core.data.support.ShipmentType;
import com.ixdedor.common.core.utils.IQUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VandoOrderPreferencesPart {
	/**
	 * Both formats are only used for parsing in this class. Locale.ROOT symbols make '.' the
	 * decimal separator whatever the default locale is, which matches what the verify listener
	 * accepts and the Locale.ROOT strings written by updateContents.
	 */
	static NumberFormat taxRateFormat = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
	static NumberFormat shippingRateFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

	private final int WIDTH = 180;

	// minOrderAmount + Units (Dollars)
	private Text minOrderAmount;

	// Tax, tax label. Tax Rate(%)
	// Tax All Orders, Tax Shipping (checkboxes)

	private Text taxRate;
	private Button taxAllOrders;
	private Button taxShipping;

	private IQEnumComboViewer shipmentType;
	private Text pickupLabel;
	private Text orderThankYouMessage;
	private Text shippingLabel;
	private Text taxLabel;
	private Text handlingLabel;

	private Text handlingRate;

	private Text shipRate;
	private IQEnumComboViewer handlingRateType;

	private CustomerSettingContainer container;
	/**
	 * Set by every control listener and reset to false at the end of updateContents. The owner
	 * reads and overrides it through hasChanged() and setHasChanged().
	 */
	boolean hasChanged = false;

	private Customer customer;
	/**
	 * Held from updateContents; getUpdatedGalleryConfig mutates this same instance and returns it.
	 */
	private GalleryConfig galleryConfig;
	
	public VandoOrderPreferencesPart(CustomerSettingContainer container, Composite parent) {
		this.container = container;
		// tbVerifyListener is a field initializer, so it is already assigned when createUI
		// attaches it to the fields, even though it is declared further down the class.
		createUI(parent);
	}

	/**
	 * create the UI controls
	 *    min order amount
	 *    tax label
	 *    tax rate
	 *    tax all orders
	 *    tax shipping
	 *    shipping label
	 *    shipping rate
	 *    handling label
	 *    handling rate and handling rate type
	 *    shipment type
	 *    pick up label
	 *    order thank you message
	 */
	public void createUI(Composite main) {
		// Shared by all text fields, so any edit re-runs the container's validation and marks the
		// form dirty, including text set programmatically by updateContents.
		ModifyListener modify = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				container.validate();
				hasChanged = true;
			}
		};
		
		// Gives the two checkboxes the same validate-and-mark-dirty behaviour as the text fields.
		SelectionAdapter select = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				container.validate();
				hasChanged = true;
			}
		};
		
		// Min order amount row
		PublisherUIUtils.createLabel(main, "Minimum Order Amount:", false);
		minOrderAmount = new Text(main, SWT.BORDER);
		// One of the four fields the verify listener actually filters. The label fields below also
		// register it, but it lets their input through unchanged.
		minOrderAmount.addVerifyListener(tbVerifyListener);
		minOrderAmount.addModifyListener(modify);
		GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(minOrderAmount);

		// Unit caption that ends this row; later rows reuse this variable for their unit or
		// placeholder labels.
		Label wsUrl = new Label(main, SWT.NONE);
		wsUrl.setText("Dollars");


		// Tax label
		PublisherUIUtils.createLabel(main, "Tax Label:", true);
		taxLabel = new Text(main, SWT.BORDER);
		taxLabel.setTextLimit(40);
		taxLabel.addVerifyListener(tbVerifyListener);
		taxLabel.addModifyListener(modify);
		GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(taxLabel);
		// Dummy label for alignment
		wsUrl = new Label(main, SWT.NONE);

		
		// Tax rate row (%)
		PublisherUIUtils.createLabel(main, "Tax Rate:", true);
		taxRate = new Text(main, SWT.BORDER);
		taxRate.addVerifyListener(tbVerifyListener);
		taxRate.addModifyListener(modify);
		GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(taxRate);
		wsUrl = new Label(main, SWT.NONE);
		wsUrl.setText("%");


		// tax all orders checkbox
		PublisherUIUtils.createLabel(main, "Tax All Orders:", false);
		taxAllOrders = new Button(main, SWT.CHECK);
		taxAllOrders.addSelectionListener(select);
		// Dummy label for alignment
		wsUrl = new Label(main, SWT.NONE);
		
		
		// tax shipping checkbox
		PublisherUIUtils.createLabel(main, "Tax Shipping:", false);
		taxShipping = new Button(main, SWT.CHECK);
		taxShipping.addSelectionListener(select);
		// Dummy label for alignment
		wsUrl = new Label(main, SWT.NONE);

		
		// Shipping label
		PublisherUIUtils.createLabel(main, "Shipping Label:", true);
		shippingLabel = new Text(main, SWT.BORDER);
		shippingLabel.setTextLimit(40);
		shippingLabel.addVerifyListener(tbVerifyListener);
		shippingLabel.addModifyListener(modify);
		GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(shippingLabel);
		// Dummy label for alignment
		wsUrl = new Label(main, SWT.NONE);

		
		// Shipping amount row
		PublisherUIUtils.createLabel(main, "Shipping Amount:", true);
		shipRate = new Text(main, SWT.BORDER);
		shipRate.addVerifyListener(tbVerifyListener);
		shipRate.addModifyListener(modify);
		GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(shipRate);
		wsUrl = new Label(main, SWT.NONE);
		wsUrl.setText("Dollars");
		
		// Handling label
		PublisherUIUtils.createLabel(main, "Handling Label:", true);
		handlingLabel = new Text(main, SWT.BORDER);
		handlingLabel.setTextLimit(40);
		handlingLabel.addVerifyListener(tbVerifyListener);
		handlingLabel.addModifyListener(modify);
		GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(handlingLabel);
		// Dummy label for alignment
		wsUrl = new Label(main, SWT.NONE);

		
		// Handling rate row with rate type selector
		PublisherUIUtils.createLabel(main, "Handling:", true);
		handlingRate = new Text(main, SWT.BORDER);
		handlingRate.addVerifyListener(tbVerifyListener);
		handlingRate.addModifyListener(modify);
		GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(handlingRate);

		Combo handlingRateTypeCombo = new Combo(main, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().applyTo(handlingRateTypeCombo);
		// The selection in this viewer decides which range validate() applies to the handling
		// rate, and whether getUpdatedGalleryConfig divides that rate by 100.
		handlingRateType = new IQEnumComboViewer(handlingRateTypeCombo, HandlingRateType.class);
		handlingRateType.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				container.validate();
				hasChanged = true;
			}
		});


		// Shipment type
		PublisherUIUtils.createLabel(main, "Shipment Type:", true);
		Combo comboShipmentType = new Combo(main, SWT.READ_ONLY);
		GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(comboShipmentType);
		shipmentType = new IQEnumComboViewer(comboShipmentType, ShipmentType.class);
		shipmentType.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Refreshes the pick-up field's enabled state before validating, because
				// validate() requires a pick-up label for any shipment type other than DIRECT.
				setControlsEnabled();
				container.validate();
				hasChanged = true;
			}
		});
		// Dummy label for alignment
		wsUrl = new Label(main, SWT.NONE);

		
		// Pickup label
		PublisherUIUtils.createLabel(main, "Pick Up Location:", true);
		pickupLabel = new Text(main, SWT.BORDER);
		pickupLabel.setTextLimit(60);
		pickupLabel.addVerifyListener(tbVerifyListener);
		pickupLabel.addModifyListener(modify);
		GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(pickupLabel);
		// Dummy label for alignment
		wsUrl = new Label(main, SWT.NONE);


		// Order thank you message
		PublisherUIUtils.createLabel(main, "Thank You Message:", true);
		// Multi-line and not filtered by the verify listener. validate() requires it to be
		// non-empty without trimming, so text made only of whitespace passes.
		orderThankYouMessage = new Text(main, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		orderThankYouMessage.addModifyListener(modify);
		// Spans two cells, taking the place of the trailing label that the other rows add.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 100).span(2, 1).applyTo(orderThankYouMessage);

		
	}
	
	/**
	 * Checks the fields in form order and stops at the first failure, so the container shows one
	 * message at a time. Returns true, after clearing the message with null, only when every check
	 * passes.
	 */
	public boolean validate() {
		String amount = minOrderAmount.getText();
		try {
			if (amount == null || amount.equals("")) {
				container.setErrorMessage("Minimum Order Amount is required.");
				return false;
			}
			// The pattern does not cap parsed digits, so '0.999' parses to 0.999 and fails the $1
			// minimum, while '1' and '1.00' pass.
			Number number = shippingRateFormat.parse(amount);
			if (number.floatValue() < 1) {
				container.setErrorMessage("Minimum Order Amount must be greater than or equal to $1.00");
				return false;
			}
		} catch (ParseException pe) {
			container.setErrorMessage("Minumum Order Amount is required.");
			return false;
		}

		// check tax label
		if (taxLabel.getText().trim().equals("")) {
			container.setErrorMessage("Tax Label is required.");
			return false;
		}
		
		// check tax rate
		amount = taxRate.getText();
		try {
			if (amount == null || amount.equals("")) {
				container.setErrorMessage("Tax Rate is required.");
				return false;
			}
			Number number = taxRateFormat.parse(amount);
			// The range is inclusive: '0' and '100' pass and '100.5' fails. A negative value can't
			// be typed, because the verify listener rejects '-'.
			if (number.floatValue() < 0 || number.floatValue() > 100) {
				container.setErrorMessage("Tax Rate must be a positive percentage value between 0 and 100.");
				return false;
			}
		} catch (ParseException pe) {
			container.setErrorMessage("Tax Rate must be a number greater than 0. e.g: 8.275");
			return false;
		}
		
		// check shipping label
		if (shippingLabel.getText().trim().equals("")) {
			container.setErrorMessage("Shipping Label is required.");
			return false;
		}
		
		// check shipping amount
		amount = shipRate.getText();
		try {
			if (amount == null || amount.equals("")) {
				container.setErrorMessage("Shipping Rate is required.");
				return false;
			}
			Number number = shippingRateFormat.parse(amount);
			if (number.floatValue() < 0) {
				container.setErrorMessage("Shipping Rate must be a positive value.");
				return false;
			}
		} catch (ParseException pe) {
			container.setErrorMessage("Shipping Rate must be a number greater than 0. e.g: 12.25");
			return false;
		}

		// check handling label
		if (handlingLabel.getText().trim().equals("")) {
			container.setErrorMessage("Handling Label is required.");
			return false;
		}
		
		// check handling amount
		amount = handlingRate.getText();
		try {
			if (amount == null || amount.equals("")) {
				container.setErrorMessage("Handling Rate is required.");
				return false;
			}
			Number number = shippingRateFormat.parse(amount);
			// The allowed range depends on the current rate type. PERCENT allows 0 to 100 and
			// FIXED allows any non-negative amount; with no selection, any parsed number passes.
			Object handlingType = ((IStructuredSelection) handlingRateType.getSelection()).getFirstElement();
			if (handlingType == HandlingRateType.PERCENT) {
				if (number.floatValue() < 0 || number.floatValue() > 100) {
					container.setErrorMessage("Handling Rate must be a positive percent value between 0 and 100.");
					return false;
				}
			} else if (handlingType == HandlingRateType.FIXED) {
				if (number.floatValue() < 0) {
					container.setErrorMessage("Handling Rate must a positive dollar amount.");
					return false;
				}
			}
			
		} catch (ParseException pe) {
			container.setErrorMessage("Handling Rate must be a number greater than 0. e.g: 1.25");
			return false;
		}

		// check to see if order type and pick up label match
		if (getShipmentType() != ShipmentType.DIRECT 
			&& (pickupLabel.getText() == null || pickupLabel.getText().equals(""))) {
			container.setErrorMessage("Please enter a pick up label for this gallery.");
			return false;
		}

		// order thank you message
		if (orderThankYouMessage.getText() == null || orderThankYouMessage.getText().equals("")) {
			container.setErrorMessage("Thank You Message is required.");
			return false;
		}

		container.setErrorMessage(null);
		return true;
	}
	
	
	/**
	 * Loads the config into the controls. Each setText fires the modify listener, which is why
	 * hasChanged is forced back to false last. Fields whose config value is null keep their
	 * previous text.
	 */
	public void updateContents(Customer customer, GalleryConfig galleryConfig) {
		this.customer = customer;
		this.galleryConfig = galleryConfig;

		// update tax
		String text = String.format(Locale.ROOT, "%.3f", galleryConfig.getTax() * 100.0f);
		setText(taxRate, text);
		
		// update tax all orders and tax shipping
		taxAllOrders.setSelection(galleryConfig.getTaxAllOrders());
		taxShipping.setSelection(galleryConfig.getTaxShipping());
		
		// update handling
		text = (galleryConfig.getHandlingRateType() == HandlingRateType.PERCENT) ? String.format(Locale.ROOT, "%.3f", galleryConfig.getHandling() * 100.0f) : String.format(Locale.ROOT, "%.2f", galleryConfig.getHandling());
		setText(handlingRate, text);
		
		// update shipping
		text = String.format(Locale.ROOT, "%.2f", galleryConfig.getShipping());
		setText(shipRate, text);
		text = String.format(Locale.ROOT, "%.2f", galleryConfig.getMinOrderAmount());
		setText(minOrderAmount, text);
		
		// A missing shipment type is shown as DIRECT, which also leaves the pick-up field
		// disabled.
		shipmentType.setSelection(new StructuredSelection(galleryConfig.getShipmentType() == null ? ShipmentType.DIRECT : galleryConfig.getShipmentType()));

		// Calls setText directly, so a null pick-up label clears the field instead of keeping the
		// old text.
		pickupLabel.setText(galleryConfig.getPickupLabel() == null ? "" : galleryConfig.getPickupLabel());
		
		setText(orderThankYouMessage, galleryConfig.getOrderThankyouMessage());
		
		setText(taxLabel, galleryConfig.getTaxLabel());
		setText(handlingLabel, galleryConfig.getHandlingLabel());
		setText(shippingLabel, galleryConfig.getShippingLabel());

		handlingRateType.setSelection(new StructuredSelection(galleryConfig.getHandlingRateType()));
		
		// Applies the pick-up enablement for the loaded shipment type.
		setControlsEnabled();
		
		hasChanged = false;
	}
	

	/**
	 * Returns the customer passed to updateContents unchanged; no control on this form edits it.
	 */
	public Customer getUpdatedCustomer() {
		return customer;
	}

	
	/**
	 * Writes every control back into the held config and returns it, or returns null if
	 * updateContents has not run. The rate type is stored before the numeric block because the
	 * handling conversion reads it back from the config.
	 */
	public GalleryConfig getUpdatedGalleryConfig() {
		if (galleryConfig != null) {
			// update order thank you message
			galleryConfig.setOrderThankyouMessage(orderThankYouMessage.getText());
			
			galleryConfig.setTaxAllOrders(taxAllOrders.getSelection());
			galleryConfig.setTaxShipping(taxShipping.getSelection());
			
			galleryConfig.setShipmentType(getShipmentType());
			
			galleryConfig.setPickupLabel(pickupLabel.getText());
			
			
			galleryConfig.setTaxLabel(taxLabel.getText());
			galleryConfig.setShippingLabel(shippingLabel.getText());
			galleryConfig.setHandlingLabel(handlingLabel.getText());

			galleryConfig.setHandlingRateType((HandlingRateType) ((IStructuredSelection) handlingRateType.getSelection()).getFirstElement());
			
			try {
				// Numbers are parsed in form order. A ParseException, for example from an empty
				// field, is only printed; it skips the remaining setters, and the values already
				// written stay in place.
				galleryConfig.setMinOrderAmount(IQUtils.roundCurrency((shippingRateFormat.parse(minOrderAmount.getText())).floatValue()));
				// Converts the percent back to a fraction: '8.275' gives 0.08275.
				galleryConfig.setTax(taxRateFormat.parse(taxRate.getText()).floatValue() / 100.0f);
				galleryConfig.setShipping(shippingRateFormat.parse(shipRate.getText()).floatValue());
				// A PERCENT value such as '5' is stored as 0.05, and a FIXED value is stored as
				// entered.
				float handlingAmt = taxRateFormat.parse(handlingRate.getText()).floatValue();
				if (galleryConfig.getHandlingRateType() == HandlingRateType.PERCENT)
					galleryConfig.setHandling(handlingAmt / 100.0f);
				else
					galleryConfig.setHandling(handlingAmt);
				
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
			
		return galleryConfig;
	}
	
	/**
	 * Leaves the field untouched when data is null.
	 */
	private void setText(Text field, String data) {
		if (data != null) {
			field.setText(data);
			
		}
	}
	
	public boolean hasChanged() {
		return hasChanged;
	}

	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}
	

	/**
	 * Restricts the numeric fields to digits and at most one decimal point.
	 */
	private VerifyListener tbVerifyListener = new VerifyListener() {
		// Runs before each insertion or replacement. event.text is the incoming text, and
		// event.start to event.end is the range of current text it replaces.
		public void verifyText(VerifyEvent event) {
			if (event.widget == VandoOrderPreferencesPart.this.taxRate 
					|| event.widget == VandoOrderPreferencesPart.this.shipRate
					|| event.widget == VandoOrderPreferencesPart.this.handlingRate
					|| event.widget == VandoOrderPreferencesPart.this.minOrderAmount) {
				// Accepts digits with at most one '.', including the empty text that deletions
				// send. Anything else, such as '-' or a letter, cancels the edit.
				if (!Pattern.matches("^(\\d*(\\.)?\\d*)$", event.text)) {
					event.doit = false;
					return;
				} else if (event.text.contains(".")) {
					Text tb = (Text) event.widget;
					if (tb.getText().contains(".") 
							&& !tb.getText().substring(event.start, event.end).contains(".")) {
						event.text = event.text.replace(".", "");
					}
				}
			}
			
			// no verification required on most controls at this time
		}
	};
	
	/**
	 * Returns null when the combo has no selection; callers treat null as not DIRECT.
	 */
	private ShipmentType getShipmentType() {
		return (ShipmentType) ((StructuredSelection) shipmentType.getSelection()).getFirstElement();
	}


	/**
	 * Enables the pick up label only when the shipment type is not DIRECT.
	 */
	private void setControlsEnabled() {
		// True for DIRECT and inverted below, so the pick-up field is disabled for DIRECT and
		// enabled for any other type or for no selection.
		boolean enabled = (getShipmentType() == ShipmentType.DIRECT);
		pickupLabel.setEnabled(!enabled);
	}
}
