/*
 * Plain holder of a contact's name and e-mail address, with no checks on either value.
 */
package com.ixdedor.publisher.common.core;

/**
 * A person to notify about a gallery: name and e-mail address.
 */
public class GalleryContact {

	private String name;
	private String email;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
