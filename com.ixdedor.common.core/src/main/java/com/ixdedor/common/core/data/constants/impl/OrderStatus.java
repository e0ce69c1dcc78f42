/*
 * Order status constant read from JSON, compared and hashed by id only, with its name as the
 * display text.
 */
package com.ixdedor.common.core.data.constants.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.common.core.data.constants.IConstantItem;

/**
 * A status an order can be in (e.g. Processing, Archived), as the server defines them. Two
 * statuses are equal when their ids are.
 */
public class OrderStatus implements IConstantItem {

	private int id;
	private String name;

	@JsonProperty("id")
	public int getID() {
		return id;
	}

	@JsonProperty("id")
	public void setID(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null. The name is ignored, so two statuses with id 3 and
		// different names are equal.
		return obj instanceof OrderStatus && ((OrderStatus) obj).id == id;
	}

	@Override
	public int hashCode() {
		// The id itself, which agrees with equals, so statuses work as set members and map keys.
		return id;
	}

	@Override
	public String toString() {
		// The name as display text. It is null when no name was set.
		return name;
	}
}
