/*
 * Pairs a lab attribute constant with its string value and a back-reference to the item that holds
 * it. The JSON type annotations on the getter record which AbstractLabAttribute subclass the
 * constant is. Holders such as Product and Node set the parent in their setAttributes and look
 * values up through the static find, which matches on class and id through isOf.
 */
package com.ixdedor.common.core.data.lab;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.constants.impl.ImageLevelLabAttribute;
import com.ixdedor.common.core.data.constants.impl.NodeLabAttribute;
import com.ixdedor.common.core.data.constants.impl.OrderLevelLabAttribute;
import com.ixdedor.common.core.data.constants.impl.ProductLabAttribute;
import com.ixdedor.common.core.data.constants.impl.ShipmentLabAttribute;

/**
 * The value of one lab attribute on a product, a node or an option attribute set. The lab
 * attribute travels with its kind, so it reads back as the same kind of constant.
 */
public class Attribute {

	/**
	 * The constant whose value this is. It may be null, and then isOf never matches.
	 */
	private AbstractLabAttribute attribute;
	/**
	 * Stored as text whatever the attribute's kind, so any parsing is left to the reader.
	 */
	private String attributeValue;
	/**
	 * Typed Object because holders of different classes share this class. It is set only by the
	 * holder's setAttributes and is kept out of JSON.
	 */
	private Object parent;

	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
	@JsonSubTypes({ @JsonSubTypes.Type(value = ProductLabAttribute.class, name = "ProductLabAttribute"),
			@JsonSubTypes.Type(value = NodeLabAttribute.class, name = "NodeLabAttribute"),
			@JsonSubTypes.Type(value = ImageLevelLabAttribute.class, name = "ImageLevelLabAttribute"),
			@JsonSubTypes.Type(value = OrderLevelLabAttribute.class, name = "OrderLevelLabAttribute"),
			@JsonSubTypes.Type(value = ShipmentLabAttribute.class, name = "ShipmentLabAttribute") })
	public AbstractLabAttribute getAttribute() {
		return attribute;
	}

	public void setAttribute(AbstractLabAttribute attribute) {
		this.attribute = attribute;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	/**
	 * @return the item that holds this attribute (product, node or option attribute set)
	 */
	@JsonIgnore
	public Object getParent() {
		return parent;
	}

	@JsonIgnore
	public void setParent(Object parent) {
		this.parent = parent;
	}

	/**
	 * @return whether this attribute holds a value of the given lab attribute (same kind, same id)
	 */
	private boolean isOf(AbstractLabAttribute labAttribute) {
		// Requires the exact same runtime class, not a subclass, and an equal id. For example, a
		// ProductLabAttribute with id 3 does not match a NodeLabAttribute with id 3. A null on
		// either side gives false.
		return attribute != null && labAttribute != null && attribute.getClass() == labAttribute.getClass()
				&& attribute.getID() == labAttribute.getID();
	}

	/**
	 * @return the attribute of the list that holds a value of the given lab attribute, or null
	 */
	public static Attribute find(Iterable<Attribute> attributes, AbstractLabAttribute labAttribute) {
		// A linear scan that returns the first match, so later duplicates of the same attribute
		// are never seen. A null list throws NullPointerException; a null labAttribute never
		// matches, so the result is null.
		for (Attribute a : attributes) {
			if (a.isOf(labAttribute)) {
				return a;
			}
		}
		return null;
	}
}
