/*
 * A plain two-field bean with no checks; both values stay null until set.
 */
package com.ixdedor.common.core.data;

/**
 * A customer account the logged-in user may act for, as listed by the login request.
 */
public class CustomerReference {

	private String customerID;
	private String studioName;

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getStudioName() {
		return studioName;
	}

	public void setStudioName(String studioName) {
		this.studioName = studioName;
	}
}
