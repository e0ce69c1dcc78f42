/*
 * Adds to the shared option fields a typed link back to the group that holds it. Jackson picks
 * Option or TextOption from the @type property, and input without @type becomes a plain Option.
 */
package com.ixdedor.common.core.data.lab.option;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * One option of an option group. T is the kind of group that holds it. All options share the
 * item type "option"; an option's parent is its group.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type", defaultImpl = Option.class)
@JsonSubTypes({ @JsonSubTypes.Type(value = Option.class, name = "Option"),
		@JsonSubTypes.Type(value = TextOption.class, name = "TextOption") })
public class Option<T extends OptionGroup<?>> extends AbstractOption {

	// Raw, so one constant serves every Option<T>, whatever T is.
	@SuppressWarnings("rawtypes")
	public static final ItemType<Option> ITEM_TYPE = new ItemType<Option>(Option.class, "option");

	// Kept out of JSON, so option and group do not refer to each other there;
	// OptionGroup.setOptions sets it again.
	private T parentOptionGroup;

	/**
	 * @return the group that holds this option
	 */
	@JsonIgnore
	public T getParentOptionGroup() {
		return parentOptionGroup;
	}

	@JsonIgnore
	public void setParentOptionGroup(T parentOptionGroup) {
		this.parentOptionGroup = parentOptionGroup;
	}
}
