/*
 * Carries a subject's code and its first and last name alongside the SUBJECT type. All three
 * strings are null until they are set.
 */
package com.ixdedor.publisher.common.core.data.lasertag;

/**
 * A tag that starts the images of a subject, known by its online code and name, within its
 * group.
 */
public class SmartTagSubject extends SmartTag {

	/**
	 * Nothing here checks this code for format or uniqueness; it is kept as given.
	 */
	private String code;
	private String firstName;
	private String lastName;

	@Override
	public SmartTagType getType() {
		return SmartTagType.SUBJECT;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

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
}
