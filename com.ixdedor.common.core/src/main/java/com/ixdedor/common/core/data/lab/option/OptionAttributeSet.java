/*
 * Holds the list of lab attributes an option applies for one target, plus a back-link to that
 * option. Jackson picks the concrete subtype from @type; each subtype fixes getType, and
 * NodeAttributeSet adds a node ID. setAttributes links each attribute back to this set, and
 * getAttribute looks one up by lab attribute through Attribute.find.
 */
package com.ixdedor.common.core.data.lab.option;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.Attribute;

/**
 * The lab attribute values an option sets when it is chosen, for one target: the product, one of
 * its nodes, the shipment, each image or the order. {@link #getType()} names the target.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = ProductAttributeSet.class, name = "ProductAttributeSet"),
		@JsonSubTypes.Type(value = NodeAttributeSet.class, name = "NodeAttributeSet"),
		@JsonSubTypes.Type(value = ShipmentAttributeSet.class, name = "ShipmentAttributeSet"),
		@JsonSubTypes.Type(value = ImageLevelAttributeSet.class, name = "ImageLevelAttributeSet"),
		@JsonSubTypes.Type(value = OrderLevelAttributeSet.class, name = "OrderLevelAttributeSet") })
public abstract class OptionAttributeSet {

	// Starts empty; the list is returned and stored itself, not copied.
	private List<Attribute> attributes = new ArrayList<Attribute>();
	// Raw Option link; @JsonIgnore keeps it out of JSON, and AbstractOption.setAttributeSets fills
	// it in.
	@SuppressWarnings("rawtypes")
	private Option parentOption;

	/**
	 * @return the target of this set: "Product", "Node", "Shipment", "Image" or "Order" (a
	 *         constant, so callers may compare it with ==)
	 */
	@JsonIgnore
	public abstract String getType();

	public List<Attribute> getAttributes() {
		return attributes;
	}

	/**
	 * Sets the attributes and makes this set their parent.
	 */
	public void setAttributes(List<Attribute> attributes) {
		// Must not be null, since the loop walks it; attributes added later through getAttributes
		// are not linked to this set.
		this.attributes = attributes;
		for (Attribute a : attributes) {
			a.setParent(this);
		}
	}

	/**
	 * @return this set's value of the given lab attribute, or null
	 */
	public Attribute getAttribute(AbstractLabAttribute labAttribute) {
		// Searches this set's current list, so it also sees attributes added through
		// getAttributes.
		return Attribute.find(attributes, labAttribute);
	}

	/**
	 * @return the option that holds this set
	 */
	@SuppressWarnings("rawtypes")
	@JsonIgnore
	public Option getParentOption() {
		return parentOption;
	}

	@SuppressWarnings("rawtypes")
	@JsonIgnore
	public void setParentOption(Option parentOption) {
		this.parentOption = parentOption;
	}
}
