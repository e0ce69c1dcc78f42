/*
 * Base bean for lab attributes read from JSON, holding id, names, value type, rule and the hidden
 * flag. The subclasses only fix the level an attribute belongs to. ConstantsRegistry keys by
 * concrete class, so each subclass lands in its own group and can be queried alone or, through
 * this type, together with the others.
 */
package com.ixdedor.common.core.data.constants.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.common.core.data.constants.IConstantItem;
import com.ixdedor.common.core.data.lab.support.AttributeValueType;

/**
 * An attribute the lab defines for products, nodes, images, orders or shipments: its value type,
 * the rule that limits its values, and whether the editor hides it.
 */
public abstract class AbstractLabAttribute implements IConstantItem {

	private int id;
	private String name;
	private String displayName;
	private AttributeValueType type;
	/**
	 * Null until set, and nothing here fills it in, so readers of selection values must allow for
	 * a missing rule.
	 */
	private AttributeRule rule;
	private boolean hidden;

	/**
	 * Both the getter and the setter carry the annotation, so reading and writing JSON use the
	 * same "id" key.
	 */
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

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public AttributeValueType getType() {
		return type;
	}

	public void setType(AttributeValueType type) {
		this.type = type;
	}

	public AttributeRule getRule() {
		return rule;
	}

	public void setRule(AttributeRule rule) {
		this.rule = rule;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
