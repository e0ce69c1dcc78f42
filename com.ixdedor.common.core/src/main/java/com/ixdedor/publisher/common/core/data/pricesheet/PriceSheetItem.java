/*
 * Base of every sellable entry on a price sheet. It is read and written polymorphically through an
 * "@type" property that names one of five subclasses, and each subclass reports its ProductType. A
 * new subclass needs an entry in that list. The parent back-reference is kept out of JSON in both
 * directions. That keeps the container-to-item-to-container loop out of serialization.
 * PriceSheet.getServiceIDs reads catalogItemHandle and the option groups of each item, descending
 * into packages.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.AbstractIntegerIdentityItem;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.IPriceSheetItemContainer;
import com.ixdedor.publisher.common.core.data.pricesheet.support.ImageRequirementType;

/**
 * A catalog product (by its handle) as offered on a price sheet: the price and the texts the
 * customer sees, and the product's option groups at this sheet's prices. The parent (the
 * category or package that holds the item) is not written; it is set again when a price sheet is
 * loaded.
 *
 * @param <T> the kind of catalog product
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({ @JsonSubTypes.Type(value = PriceSheetPrintProduct.class, name = "PriceSheetPrintProduct"),
		@JsonSubTypes.Type(value = PriceSheetPackage.class, name = "PriceSheetPackage"),
		@JsonSubTypes.Type(value = PriceSheetCollection.class, name = "PriceSheetCollection"),
		@JsonSubTypes.Type(value = PriceSheetImageDownload.class, name = "PriceSheetImageDownload"),
		@JsonSubTypes.Type(value = PriceSheetNonPrintProduct.class, name = "PriceSheetNonPrintProduct") })
public abstract class PriceSheetItem<T extends Product> extends AbstractIntegerIdentityItem {

	// May be null, in which case getServiceIDs adds no service id for the item itself.
	private IItemHandle catalogItemHandle;
	private String name;
	private String description;
	private String refID;
	// Held as a float, so a value such as 0.1 is kept only approximately.
	private float price;
	private String displayImage;
	private String displayImageURL;
	// No default; null until set.
	private ImageRequirementType imageRequirementType;
	private boolean labProduct;
	// Option groups priced for this item. Each one is written with its "@type" name, so selection,
	// text and toggle groups can share one list.
	private List<AbstractPriceSheetOptionGroup> options = new ArrayList<AbstractPriceSheetOptionGroup>();
	// Ignored on the field and on both accessors, so no JSON binding direction ever reads or
	// writes it.
	@JsonIgnore
	private IPriceSheetItemContainer parent;

	/**
	 * @return the kind of catalog product this item offers
	 */
	public abstract ProductType getProductType();

	public IItemHandle getCatalogItemHandle() {
		return catalogItemHandle;
	}

	public void setCatalogItemHandle(IItemHandle catalogItemHandle) {
		this.catalogItemHandle = catalogItemHandle;
	}

	/**
	 * @return the name shown instead of the catalog product's own name, or null
	 */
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

	/**
	 * @return the studio's own reference for the item
	 */
	public String getRefID() {
		return refID;
	}

	public void setRefID(String refID) {
		this.refID = refID;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * @return the display image: a local file until the sheet is published, then the file name
	 *         on the server
	 */
	public String getDisplayImage() {
		return displayImage;
	}

	public void setDisplayImage(String displayImage) {
		this.displayImage = displayImage;
	}

	/**
	 * @return the URL the server serves the display image at
	 */
	public String getDisplayImageURL() {
		return displayImageURL;
	}

	public void setDisplayImageURL(String displayImageURL) {
		this.displayImageURL = displayImageURL;
	}

	public ImageRequirementType getImageRequirementType() {
		return imageRequirementType;
	}

	public void setImageRequirementType(ImageRequirementType imageRequirementType) {
		this.imageRequirementType = imageRequirementType;
	}

	/**
	 * @return whether the product comes from a lab's catalog (its name cannot be changed); the
	 *         server tells
	 */
	public boolean isLabProduct() {
		return labProduct;
	}

	public void setLabProduct(boolean labProduct) {
		this.labProduct = labProduct;
	}

	public List<AbstractPriceSheetOptionGroup> getOptions() {
		return options;
	}

	public void setOptions(List<AbstractPriceSheetOptionGroup> options) {
		this.options = options;
	}

	@JsonIgnore
	public IPriceSheetItemContainer getParent() {
		return parent;
	}

	@JsonIgnore
	public void setParent(IPriceSheetItemContainer parent) {
		this.parent = parent;
	}
}
