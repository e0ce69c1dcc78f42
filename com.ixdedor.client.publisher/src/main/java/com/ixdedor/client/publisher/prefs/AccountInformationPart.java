/*
 * Builds an SWT form for a customer's account and billing details, loads it from a Customer,
 * writes edits back and validates it. Each Text is added to allFields and tagged through setData
 * with a required-field message and, for both emails and the phone, a regex and a format message.
 * validate walks those tags and reports the first problem to the CustomerSettingContainer. Every
 * edit calls container.validate() and sets hasChanged, which updateContents clears after loading.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.customer.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class AccountInformationPart {

	/**
	 * Keys for SWT widget data, letting each field carry its own rules that validate reads back.
	 */
	private static final String MISSING_ERROR = "missing_error"; //$NON-NLS-1$
	private static final String VALIDATION_ERROR = "validation_error"; //$NON-NLS-1$
	private static final String VALIDATION_FORMAT = "validation_format"; //$NON-NLS-1$
	
	private Text firstName;
	private Text lastName;
	private Text company;
	private Text email;
	private Text orderEmail;
	private Text webAddress;
	private Text phone;
	private Text billAddress;
	private Text billCity;
	private Text billState;
	private Text billZip;
	private Text billCountry;
	
	/**
	 * List order is the order checks run, so it decides which error is reported first.
	 */
	private List<Text> allFields = new ArrayList<Text>();
	
	/**
	 * Package-private; set by any edit and cleared after loading.
	 */
	boolean hasChanged = false;
	
	private Customer customer;
	private CustomerSettingContainer container;
	
	/**
	 * container is assigned after createUI; the listener reads it only when an edit fires later.
	 */
	public AccountInformationPart(CustomerSettingContainer container, Composite parent) {
		createUI(parent);
		this.container = container;
	}

	private void createUI(Composite main) {
		// Two columns of label and control; rows with several controls nest a composite in the
		// second column.
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		
		// first name and last name
		GridDataFactory.swtDefaults().hint(SWT.DEFAULT,SWT.DEFAULT).applyTo(PublisherUIUtils.createLabel(main, "First Name: ", true)); //$NON-NLS-1$
		Composite nameComp = new Composite(main, SWT.NONE);
		// Three columns: first name text, last name label, last name text.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(nameComp);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(nameComp);
		
		firstName = new Text(nameComp, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(firstName);
		firstName.setData(MISSING_ERROR, "First Name is required."); //$NON-NLS-1$
		allFields.add(firstName);
		
		GridDataFactory.swtDefaults().indent(10, 0).applyTo(PublisherUIUtils.createLabel(nameComp, "Last Name: ", true)); //$NON-NLS-1$
		lastName = new Text(nameComp, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(lastName);
		lastName.setData(MISSING_ERROR, "Last Name is required."); //$NON-NLS-1$
		allFields.add(lastName);
		
		// company
		PublisherUIUtils.createLabel(main, "Company: ", true); //$NON-NLS-1$
		company = new Text(main, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(company);
		company.setData(MISSING_ERROR, "Company is required."); //$NON-NLS-1$
		allFields.add(company);
		
		// address
		PublisherUIUtils.createLabel(main, "Address: ", true); //$NON-NLS-1$
		billAddress = new Text(main, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(billAddress);
		billAddress.setData(MISSING_ERROR, "Address is required."); //$NON-NLS-1$
		allFields.add(billAddress);
		
		// city, state, zip
		PublisherUIUtils.createLabel(main, "City: ", true); //$NON-NLS-1$
		Composite addressComp = new Composite(main, SWT.NONE);
		// Five columns: city, state label, state, zip label, zip.
		GridLayoutFactory.fillDefaults().numColumns(5).applyTo(addressComp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(addressComp);
		
		billCity = new Text(addressComp, SWT.BORDER);
		// City takes the spare width, with a 90 minimum, while state and zip get fixed hints of 30
		// and 50.
		GridDataFactory.fillDefaults().minSize(90, 0).grab(true, false).applyTo(billCity);
		billCity.setData(MISSING_ERROR, "City is required."); //$NON-NLS-1$
		allFields.add(billCity);
		GridDataFactory.swtDefaults().indent(10, 0).applyTo(PublisherUIUtils.createLabel(addressComp, "State/Province: ", true)); //$NON-NLS-1$
		billState = new Text(addressComp, SWT.BORDER);
		GridDataFactory.fillDefaults().hint(30, SWT.DEFAULT).applyTo(billState);
		billState.setData(MISSING_ERROR, "State/Province is required."); //$NON-NLS-1$
		allFields.add(billState);
		GridDataFactory.swtDefaults().indent(10, 0).applyTo(PublisherUIUtils.createLabel(addressComp, "Zip/Postal: ", true)); //$NON-NLS-1$
		billZip = new Text(addressComp, SWT.BORDER);
		GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).applyTo(billZip);
		billZip.setData(MISSING_ERROR, "Zip/Postal is required."); //$NON-NLS-1$
		allFields.add(billZip);
		
		// country
		GridDataFactory.swtDefaults().applyTo(PublisherUIUtils.createLabel(main, "Country: ", true)); //$NON-NLS-1$
		billCountry = new Text(main, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(billCountry);
		billCountry.setData(MISSING_ERROR, "Country is required."); //$NON-NLS-1$
		allFields.add(billCountry);
		
		// contact email, order email
		PublisherUIUtils.createLabel(main, "Contact Email: ", true); //$NON-NLS-1$
		Composite emailComp = new Composite(main, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(emailComp);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(emailComp);
		
		email = new Text(emailComp, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(email);
		email.setData(MISSING_ERROR, "Contact Email is required."); //$NON-NLS-1$
		email.setData(VALIDATION_FORMAT, "^(\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\\s*[;]?\\s*\\b)*$"); //$NON-NLS-1$
		email.setData(VALIDATION_ERROR, "Incorrect format for Contact Email"); //$NON-NLS-1$
		allFields.add(email);
		
		GridDataFactory.swtDefaults().indent(10, 0).applyTo(PublisherUIUtils.createLabel(emailComp, "Order Email: ", true)); //$NON-NLS-1$
		orderEmail = new Text(emailComp, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(orderEmail);
		orderEmail.setData(MISSING_ERROR, "Order Email is required."); //$NON-NLS-1$
		orderEmail.setData(VALIDATION_FORMAT, "^(\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\\s*[;]?\\s*\\b)*$"); //$NON-NLS-1$
		orderEmail.setData(VALIDATION_ERROR, "Incorrect format for Order Email"); //$NON-NLS-1$
		allFields.add(orderEmail);
		
		// phone
		PublisherUIUtils.createLabel(main, "Phone Number: ", true); //$NON-NLS-1$
		phone = new Text(main, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(phone);
		phone.setData(MISSING_ERROR, "Phone Number is required."); //$NON-NLS-1$
		// Accepts ten digits with optional brackets around the first three and optional dash or
		// space separators, e.g. "(555) 123-4567" or "5551234567", but not "+1 555 123 4567".
		phone.setData(VALIDATION_FORMAT, "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$"); //$NON-NLS-1$
		phone.setData(VALIDATION_ERROR, "Incorrect format for Phone Number"); //$NON-NLS-1$
		allFields.add(phone);
		
		// web address
		PublisherUIUtils.createLabel(main, "Web Address: ", false); //$NON-NLS-1$
		// Has no data tags, so validate never flags it.
		webAddress = new Text(main, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(webAddress);
		allFields.add(webAddress);
		
	
		
		// A single listener is shared by all fields; setText during loading fires it too, which is
		// why updateContents resets hasChanged afterwards.
		ModifyListener modify = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				container.validate();
				hasChanged = true;
			}
		};
		
		for(Text field : allFields){
			field.addModifyListener(modify);
		}
	}
	
	
	
	/**
	 * Keeps the customer so getUpdatedCustomer edits that same object; customer must not be null.
	 */
	public void updateContents(Customer customer){
		this.customer = customer;
		
		setText(firstName, customer.getFirstName());
		setText(lastName, customer.getLastName());
		setText(company, customer.getCompany());
		setText(email, customer.getEmail());
		setText(webAddress, customer.getWebAddress());
		setText(phone, customer.getPhone());
		setText(billAddress, customer.getBillingAddress());
		setText(billCity, customer.getBillingCity());
		setText(billState, customer.getBillingState());
		setText(billZip, customer.getBillingZip());
		setText(billCountry, customer.getBillingCountry());
		setText(orderEmail, customer.getOrderEmail());
		
		validate();
		// Must come after the setText calls, whose modify events set the flag.
		hasChanged = false;
	}
	
	/**
	 * Null values are skipped, so text from an earlier customer stays in that field.
	 */
	private void setText(Text field, String data){
		if(data!=null){
			field.setText(data);
		}
	}
	
	/**
	 * Writes into the loaded Customer in place, or a new one if none was loaded, and returns that
	 * same object; empty fields are stored as empty strings.
	 */
	public Customer getUpdatedCustomer(){
		if(customer == null ) customer = new Customer();
		customer.setFirstName(firstName.getText());
		customer.setLastName(lastName.getText());
		customer.setCompany(company.getText());
		customer.setEmail(email.getText());
		customer.setWebAddress(webAddress.getText());
		customer.setPhone(phone.getText());
		customer.setBillingAddress(billAddress.getText());
		customer.setBillingCity(billCity.getText());
		customer.setBillingState(billState.getText());
		customer.setBillingZip(billZip.getText());
		customer.setBillingCountry(billCountry.getText());
		customer.setOrderEmail(orderEmail.getText());
		
		return this.customer;
	}

	/**
	 * Checks formats first, then required fields, so with first name empty and email "abc" the
	 * reported message is "Incorrect format for Contact Email"; passing null on success tells the
	 * container the form is valid.
	 */
	public boolean validate(){
		for(Text field : allFields){
			Object format = field.getData(VALIDATION_FORMAT);
			// Empty fields skip the format check and are left to the required pass below.
			if(format != null && field.getText()!=null && !field.getText().equals("")) { //$NON-NLS-1$
				// matches() must cover the whole text and ignores case; the pattern is compiled on
				// every call.
				if(!Pattern.compile((String)format, Pattern.CASE_INSENSITIVE).matcher(field.getText()).matches()){
					container.setErrorMessage((String)field.getData(VALIDATION_ERROR));
					return false;
				}
				
			}
		}
		
		for(Text field : allFields){
			Object missing = field.getData(MISSING_ERROR);
			if(missing != null && (field.getText()==null || field.getText().equals(""))) { //$NON-NLS-1$
				container.setErrorMessage((String)missing);
				return false;
			}
		}

		container.setErrorMessage(null);
		return true;
	}

	public boolean hasChanged() {
		return hasChanged;
	}
	
	public void setHasChanged(boolean hasChanged){
		this.hasChanged = hasChanged;
	}

}
