/*
 * A plain bean: the id maps to the JSON property "id" through the annotated accessors, and
 * fullName travels under its own name.
 */
package com.ixdedor.common.core.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The lab a studio works with.
 */
public class Lab {

	private int id;
	private String fullName;

	@JsonProperty("id")
	public int getID() {
		return id;
	}

	@JsonProperty("id")
	public void setID(int id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
