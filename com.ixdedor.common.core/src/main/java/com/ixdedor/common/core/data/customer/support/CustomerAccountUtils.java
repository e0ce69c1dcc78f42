/*
 * Static helper, never instantiated, that checks the syntax of customer IDs with one precompiled
 * regular expression.
 */
package com.ixdedor.common.core.data.customer.support;

import java.util.regex.Pattern;

/**
 * Rules for customer account IDs.
 */
public class CustomerAccountUtils {

	/** A customer ID: letters followed by digits, e.g. ABC123 (any case). */
	private static final Pattern CUSTOMER_ID = Pattern.compile("[A-Za-z]+[0-9]+");

	private CustomerAccountUtils() {
	}

	/**
	 * @return whether the text is a customer ID rather than another user name (e.g. an e-mail
	 *         address) or another folder name
	 */
	public static boolean validateCustomerID(String customerID) {
		// matches() requires the whole string to fit. "ABC123" and "abc1" pass; "ABC123x",
		// "123ABC", "ABC" and "" fail. Null returns false rather than throwing.
		return customerID != null && CUSTOMER_ID.matcher(customerID).matches();
	}
}
