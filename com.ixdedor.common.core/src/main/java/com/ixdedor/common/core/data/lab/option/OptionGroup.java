/*
 * Models a group of options with links both ways: up to its holder through parentItem, and down to
 * its options, which setOptions links back. Subclasses fix the parent type and report their level
 * through getType, and Jackson picks the subclass from @type. The default option is held as an
 * object but travels as its index in the option list: getDefaultOptionIndex derives that index
 * when it can, and setDefaultOptionIndex keeps the index that was read.
 */
package com.ixdedor.common.core.data.lab.option;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IRetirableHandleItem;
import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;
import com.ixdedor.common.core.data.support.DataFieldRequiredness;
import com.ixdedor.common.core.data.support.DataFieldType;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * A group of options a customer chooses from (selection), fills in (text) or switches on
 * (boolean). T is the kind of item that holds the group: a product, an option category or a
 * service. All kinds share the item type "optiongroup".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = ProductOptionGroup.class, name = "ProductOptionGroup"),
		@JsonSubTypes.Type(value = ImageLevelOptionGroup.class, name = "ImageLevelOptionGroup"),
		@JsonSubTypes.Type(value = OrderLevelOptionGroup.class, name = "OrderLevelOptionGroup"),
		@JsonSubTypes.Type(value = ServiceLevelOptionGroup.class, name = "ServiceLevelOptionGroup") })
public abstract class OptionGroup<T extends IHandleItem> extends AbstractIntegerIdentityHandleItem
		implements IRetirableHandleItem {

	// Raw ItemType, so one constant covers every OptionGroup<T>.
	public static final ItemType<OptionGroup> ITEM_TYPE = new ItemType<OptionGroup>(OptionGroup.class, "optiongroup");

	private String name;
	private DataFieldType dataFieldType;
	private DataFieldRequiredness requiredness;
	private Date retiredOn;
	private List<Option> options = new ArrayList<Option>();
	// Set only through setDefaultOption; it has no getter, so it is never written to JSON itself.
	private Option defaultOption;
	// The index as read from JSON; it is returned only when defaultOption is null or not in the
	// list.
	private Integer defaultOptionIndex;
	private T parentItem;

	/**
	 * @return the level this group applies to: product, image or order; null for a service's own
	 *         groups
	 */
	public OptionGroupType getType() {
		// ServiceLevelOptionGroup keeps this null, while the product, image and order groups
		// override it, so callers must allow for null.
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataFieldType getDataFieldType() {
		return dataFieldType;
	}

	public void setDataFieldType(DataFieldType dataFieldType) {
		this.dataFieldType = dataFieldType;
	}

	public DataFieldRequiredness getRequiredness() {
		return requiredness;
	}

	public void setRequiredness(DataFieldRequiredness requiredness) {
		this.requiredness = requiredness;
	}

	public Date getRetiredOn() {
		return retiredOn;
	}

	public void setRetiredOn(Date retiredOn) {
		this.retiredOn = retiredOn;
	}

	public List<Option> getOptions() {
		return options;
	}

	/**
	 * Sets the options and makes this group their parent.
	 */
	@SuppressWarnings("unchecked")
	public void setOptions(List<Option> options) {
		// Stored as given and must not be null; options added later through getOptions are not
		// linked to this group.
		this.options = options;
		for (Option o : options) {
			// The unchecked call gives each raw Option this group as its parent.
			o.setParentOptionGroup(this);
		}
	}

	/**
	 * Makes the given option (one of this group's) the one chosen when the customer chooses none.
	 */
	@JsonIgnore
	public void setDefaultOption(Option option) {
		this.defaultOption = option;
	}

	/**
	 * @return the position of the default option in the option list (its wire form), or null
	 */
	@JsonProperty
	private Integer getDefaultOptionIndex() {
		// Example: with options [a, b, c] and default b, this returns 1. If the default is unset
		// or no longer in the list, the stored index is returned unchanged, which may be null.
		// indexOf gives the first equal option.
		if (defaultOption != null && options.contains(defaultOption)) {
			return options.indexOf(defaultOption);
		}
		return defaultOptionIndex;
	}

	@JsonProperty
	private void setDefaultOptionIndex(Integer index) {
		// Does not look up or set defaultOption; the index is kept until getDefaultOptionIndex
		// falls back to it.
		this.defaultOptionIndex = index;
	}

	/**
	 * @return the item that holds this group
	 */
	@JsonIgnore
	public T getParentItem() {
		return parentItem;
	}

	@JsonIgnore
	public void setParentItem(T parentItem) {
		this.parentItem = parentItem;
	}
}
