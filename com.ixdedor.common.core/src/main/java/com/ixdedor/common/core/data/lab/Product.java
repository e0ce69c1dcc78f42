/*
 * Serves as the abstract base of every catalog product: name, description, price, display image,
 * lab codes, retirement date, editor state, lab attribute values and option groups. Jackson writes
 * the concrete class name into "@type" and uses it to pick the subclass on reading. The setters
 * for attributes and option groups keep the given list itself and point each element back at this
 * product. Those back-references are therefore right only after a setter call; items added later
 * to the live lists get none.
 */
package com.ixdedor.common.core.data.lab;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.IRetirableHandleItemWithOptionGroups;
import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.support.CatalogProductState;
import com.ixdedor.common.core.data.support.ItemType;
import com.ixdedor.common.core.data.support.ProductType;

/**
 * A product of a catalog. Its kind ({@link #getProductType()}) is its class: print product,
 * collection, non-print product or image download. All kinds share the item type "product"; a
 * product's parent is the service, so its handle is <code>service/{s}/product/{id}</code>.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = PrintProduct.class, name = "PrintProduct"),
		@JsonSubTypes.Type(value = CollectionProduct.class, name = "CollectionProduct"),
		@JsonSubTypes.Type(value = NonPrintProduct.class, name = "NonPrintProduct"),
		@JsonSubTypes.Type(value = ImageDownloadProduct.class, name = "ImageDownloadProduct") })
public abstract class Product extends AbstractIntegerIdentityHandleItem
		implements IRetirableHandleItemWithOptionGroups<ProductOptionGroup> {

	// Shared by all product subclasses, so handles cannot tell the kinds apart; getProductType or
	// the class does that.
	public static final ItemType<Product> ITEM_TYPE = new ItemType<Product>(Product.class, "product");

	private String name;
	private String description;
	// A nullable Float, so a product can have no price, unlike BackgroundSet's primitive price.
	private Float price;
	private String displayImage;
	// Kept apart from displayImage; nothing here derives one from the other.
	private String displayImageURL;
	private String internalLabID;
	private String labBillingCode;
	private Date retiredOn;
	private CatalogProductState internalState;
	// Both lists start empty, so getAttribute and the option group getter work before any setter
	// call.
	private List<Attribute> attributes = new ArrayList<Attribute>();
	private List<ProductOptionGroup> optionGroups = new ArrayList<ProductOptionGroup>();

	/**
	 * @return the kind of this product
	 */
	public abstract ProductType getProductType();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Float getPrice() {
		return price;
	}

	/**
	 * Takes any number (editors pass int, float or Float); null clears the price.
	 */
	public void setPrice(Number price) {
		// Converts with floatValue. For example, 12 becomes 12.0f and a Double 9.99 becomes the
		// nearest float, so very precise values are rounded.
		this.price = price == null ? null : price.floatValue();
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

	public String getLabBillingCode() {
		return labBillingCode;
	}

	public void setLabBillingCode(String labBillingCode) {
		this.labBillingCode = labBillingCode;
	}

	public Date getRetiredOn() {
		return retiredOn;
	}

	public void setRetiredOn(Date retiredOn) {
		this.retiredOn = retiredOn;
	}

	/**
	 * @return MARKED when the editor has marked this stored product for removal on the next save
	 */
	public CatalogProductState getInternalState() {
		return internalState;
	}

	public void setInternalState(CatalogProductState internalState) {
		this.internalState = internalState;
	}

	// Returns the live list. Values added to it directly get no parent, and a later getAttribute
	// still finds them, because find reads this list.
	public List<Attribute> getAttributes() {
		return attributes;
	}

	/**
	 * Sets the attributes and makes this product their parent.
	 */
	public void setAttributes(List<Attribute> attributes) {
		// Assigns the list before the loop, so a null list is stored and then throws
		// NullPointerException.
		this.attributes = attributes;
		for (Attribute a : attributes) {
			a.setParent(this);
		}
	}

	/**
	 * @return this product's value of the given lab attribute, or null
	 */
	public Attribute getAttribute(AbstractLabAttribute labAttribute) {
		// Returns the first value whose constant has the same class and id, or null. Duplicates
		// after the first are never returned.
		return Attribute.find(attributes, labAttribute);
	}

	public List<ProductOptionGroup> getOptionGroups() {
		return optionGroups;
	}

	/**
	 * Sets the option groups and makes this product their parent.
	 */
	public void setOptionGroups(List<ProductOptionGroup> optionGroups) {
		// Keeps the given list itself and sets each group's parent item to this product. Groups
		// added to it later get no parent, and a null list is stored before the loop throws
		// NullPointerException.
		this.optionGroups = optionGroups;
		for (ProductOptionGroup og : optionGroups) {
			og.setParentItem(this);
		}
	}
}
