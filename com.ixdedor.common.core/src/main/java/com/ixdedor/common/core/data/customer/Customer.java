/*
 * Account bean for the logged-in customer, filled from JSON and read by the rest of the client. It
 * bundles nested beans for the lab, the plan, the studio data and the payout settings. Each is
 * held by reference and returned as is, so changes made through a getter show in this customer.
 * Only payoutSettings starts non-null. Every other field is null or false until set.
 */
package com.ixdedor.common.core.data.customer;

import java.util.Date;

import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.Lab;

/**
 * The logged-in customer's account: contact and billing data, the lab, the plan, the payout
 * settings, the studio data and the storefront settings (logo, keyword prompt, contact info).
 */
public class Customer extends AbstractCustomer {

	private String firstName;
	private String lastName;
	private String company;
	private String email;
	private String webAddress;
	private String phone;
	private String billingAddress;
	private String billingCity;
	private String billingState;
	private String billingZip;
	private String billingCountry;
	private String orderEmail;
	private String logo;
	/**
	 * A mutable Date returned without a copy, so changing it through the getter changes this
	 * customer.
	 */
	private Date signupDate;
	/**
	 * Holds only a handle to the gallery configuration, not the configuration itself.
	 */
	private IItemHandle galleryConfigHandle;
	private Lab lab;
	/**
	 * Null until a plan is set, so callers asking whether the plan is active must check for null
	 * first.
	 */
	private CustomerPlan plan;
	private CustomerData customerData;
	/**
	 * Exposed through get-prefixed accessors rather than is-accessors. The bean property names are
	 * still promptForKeyword and showContactInfo.
	 */
	private boolean promptForKeyword;
	private boolean showContactInfo;
	/**
	 * The only nested bean created eagerly. JSON without payout data keeps this empty default, so
	 * getPayoutSettings returns null only after setPayoutSettings(null).
	 */
	private PayoutSettings payoutSettings = new PayoutSettings();

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebAddress() {
		return webAddress;
	}

	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(String billingAddress) {
		this.billingAddress = billingAddress;
	}

	public String getBillingCity() {
		return billingCity;
	}

	public void setBillingCity(String billingCity) {
		this.billingCity = billingCity;
	}

	public String getBillingState() {
		return billingState;
	}

	public void setBillingState(String billingState) {
		this.billingState = billingState;
	}

	public String getBillingZip() {
		return billingZip;
	}

	public void setBillingZip(String billingZip) {
		this.billingZip = billingZip;
	}

	public String getBillingCountry() {
		return billingCountry;
	}

	public void setBillingCountry(String billingCountry) {
		this.billingCountry = billingCountry;
	}

	public String getOrderEmail() {
		return orderEmail;
	}

	public void setOrderEmail(String orderEmail) {
		this.orderEmail = orderEmail;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Date getSignupDate() {
		return signupDate;
	}

	public void setSignupDate(Date signupDate) {
		this.signupDate = signupDate;
	}

	public IItemHandle getGalleryConfigHandle() {
		return galleryConfigHandle;
	}

	public void setGalleryConfigHandle(IItemHandle galleryConfigHandle) {
		this.galleryConfigHandle = galleryConfigHandle;
	}

	public Lab getLab() {
		return lab;
	}

	public void setLab(Lab lab) {
		this.lab = lab;
	}

	public CustomerPlan getPlan() {
		return plan;
	}

	public void setPlan(CustomerPlan plan) {
		this.plan = plan;
	}

	public CustomerData getCustomerData() {
		return customerData;
	}

	public void setCustomerData(CustomerData customerData) {
		this.customerData = customerData;
	}

	/**
	 * The boolean getter uses a get prefix, which bean introspection accepts as the
	 * promptForKeyword property.
	 */
	public boolean getPromptForKeyword() {
		return promptForKeyword;
	}

	public void setPromptForKeyword(boolean promptForKeyword) {
		this.promptForKeyword = promptForKeyword;
	}

	public boolean getShowContactInfo() {
		return showContactInfo;
	}

	public void setShowContactInfo(boolean showContactInfo) {
		this.showContactInfo = showContactInfo;
	}

	public PayoutSettings getPayoutSettings() {
		return payoutSettings;
	}

	/**
	 * Accepts null, which drops the non-null default the field otherwise keeps.
	 */
	public void setPayoutSettings(PayoutSettings payoutSettings) {
		this.payoutSettings = payoutSettings;
	}
}
