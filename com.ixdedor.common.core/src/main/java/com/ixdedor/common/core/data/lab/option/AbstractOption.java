/*
 * Holds the fields every option carries whatever group type holds it: name, price, the lab value,
 * the display image and its URL, an internal lab ID and the attribute sets. setAttributeSets links
 * each set back to this option, so each set can reach the option that holds it.
 */
package com.ixdedor.common.core.data.lab.option;

import java.util.ArrayList;
import java.util.List;

import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;

/**
 * The part of an {@link Option} that does not depend on its parent group's type. It is kept in a
 * class of its own so that code holding a raw <code>Option</code> still sees
 * {@link #getAttributeSets()} as a list of {@link OptionAttributeSet}.
 */
public abstract class AbstractOption extends AbstractIntegerIdentityHandleItem {

	private String name;
	/**
	 * A primitive float, so an unset price reads as 0.
	 */
	private float price;
	private String value;
	private String displayImage;
	private String displayImageURL;
	private String internalLabID;
	/**
	 * Starts as an empty list; getAttributeSets returns it itself, so sets added through it are
	 * not linked back to this option.
	 */
	private List<OptionAttributeSet> attributeSets = new ArrayList<OptionAttributeSet>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * @return the value sent to the lab when the customer chooses this option
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the display image: a local file path, or the name of the stored resource
	 */
	public String getDisplayImage() {
		return displayImage;
	}

	public void setDisplayImage(String displayImage) {
		this.displayImage = displayImage;
	}

	public String getDisplayImageURL() {
		return displayImageURL;
	}

	public void setDisplayImageURL(String displayImageURL) {
		this.displayImageURL = displayImageURL;
	}

	public String getInternalLabID() {
		return internalLabID;
	}

	public void setInternalLabID(String internalLabID) {
		this.internalLabID = internalLabID;
	}

	/**
	 * @return the attribute sets the lab applies when this option is chosen
	 */
	public List<OptionAttributeSet> getAttributeSets() {
		return attributeSets;
	}

	/**
	 * Sets the attribute sets and makes this option their parent.
	 */
	public void setAttributeSets(List<OptionAttributeSet> attributeSets) {
		// The list is stored as given, not copied, and must not be null, since the loop below
		// walks it.
		this.attributeSets = attributeSets;
		for (OptionAttributeSet set : attributeSets) {
			// The cast throws ClassCastException unless this object is an Option, so only Option
			// and its subclasses can use this setter.
			set.setParentOption((Option<?>) this);
		}
	}
}
