/*
 * Holds a postal address and its contact as nine separate string properties. Each field starts
 * null, and the setters store what they are given with no checks or trimming, so callers must
 * handle missing parts.
 */
package com.ixdedor.common.core.data.gallery.support;

/**
 * A postal address with the name, e-mail and phone of its contact, e.g. a gallery's pick-up
 * location.
 */
public class Address {

	private String firstName;
	private String lastName;
	/**
	 * The street part only; getAddress returns this one line, not a formatted whole address.
	 */
	private String address;
	private String city;
	/**
	 * State, zip and country are free text, so no format or code list is enforced here.
	 */
	private String state;
	private String zip;
	private String country;
	private String phone;
	private String email;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
