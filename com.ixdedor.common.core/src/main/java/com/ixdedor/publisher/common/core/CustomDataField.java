/*
 * Abstract base for the fields of a CustomDataSpec, carrying key, label, description and
 * requiredness. Jackson writes an "@type" property with the subclass name listed in JsonSubTypes
 * and uses it when reading to pick the concrete class. A new subclass must be listed there for its
 * name to be recognised on reading. Each subclass states its DataFieldType through getType, which
 * is left out of the JSON because the "@type" name already determines it.
 */
package com.ixdedor.publisher.common.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.data.support.DataFieldRequiredness;
import com.ixdedor.common.core.data.support.DataFieldType;

/**
 * A field of a custom data specification that the gallery's customers fill in when they order.
 * The field key ("custom1", "custom2", ...) names the order field it is stored in.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = CustomDataBoolean.class, name = "CustomDataBoolean"),
		@JsonSubTypes.Type(value = CustomDataDate.class, name = "CustomDataDate"),
		@JsonSubTypes.Type(value = CustomDataDropdown.class, name = "CustomDataDropdown"),
		@JsonSubTypes.Type(value = CustomDataText.class, name = "CustomDataText") })
public abstract class CustomDataField {

	private String field;
	private String label;
	private String description;
	// Fields start as OPTIONAL, and JSON without a requiredness keeps that default.
	private DataFieldRequiredness requiredness = DataFieldRequiredness.OPTIONAL;

	/**
	 * @return the kind of value this field takes
	 */
	@JsonIgnore
	public abstract DataFieldType getType();

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DataFieldRequiredness getRequiredness() {
		return requiredness;
	}

	public void setRequiredness(DataFieldRequiredness requiredness) {
		this.requiredness = requiredness;
	}
}
