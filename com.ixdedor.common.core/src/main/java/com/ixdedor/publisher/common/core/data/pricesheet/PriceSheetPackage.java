/*
 * A price sheet item that is itself an item container, so packages can nest and
 * PriceSheet.getServiceIDs recurses into them. Its image rules come from several fields read
 * together: includedImages, allowAdditionalImages, and the surcharge type and amount.
 * isUnlimitedImages derives one case from them, and setUnlimitedImages writes that case in a
 * single step. Build-your-own packages also use includedUnits and unitLabel.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.IPriceSheetItemContainer;
import com.ixdedor.publisher.common.core.data.pricesheet.support.MultiImageSurchargeType;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PackageType;

/**
 * A package of price sheet items sold at one price, with a number of included images. When
 * additional images are allowed, each one beyond the included ones costs the surcharge; allowed
 * without a surcharge, the package takes any number of images (unlimited). A build-your-own
 * package gives a number of units the customer spends on its items.
 */
public class PriceSheetPackage extends PriceSheetItem<Product> implements IPriceSheetItemContainer {

	private PackageType packageType = PackageType.STANDARD;
	/**
	 * Defaults to 1. The plain setter accepts any value, including 0 or a negative number.
	 */
	private int includedImages = 1;
	private boolean allowAdditionalImages;
	private MultiImageSurchargeType multiImageSurchargeType = MultiImageSurchargeType.NO_SURCHARGE;
	/**
	 * Starts at 0, and as a boxed Float it may be set to null through the setter.
	 */
	private Float multiImageSurcharge = 0f;
	private Integer includedUnits;
	private String unitLabel;
	/**
	 * Adding items here does not make this package their parent.
	 */
	private List<PriceSheetItem<Product>> items = new ArrayList<PriceSheetItem<Product>>();

	@Override
	public ProductType getProductType() {
		return ProductType.PACKAGE;
	}

	@Override
	public List<PriceSheetItem<Product>> getItems() {
		return items;
	}

	public void setItems(List<PriceSheetItem<Product>> items) {
		this.items = items;
	}

	/**
	 * @return whether the package takes any number of images: additional images allowed at no
	 *         surcharge
	 */
	@JsonIgnore
	public boolean isUnlimitedImages() {
		// Left out of JSON because it is derived. Additional images allowed with NO_SURCHARGE give
		// true; any other surcharge type, or no additional images, gives false. The surcharge
		// amount is never consulted.
		return allowAdditionalImages && multiImageSurchargeType == MultiImageSurchargeType.NO_SURCHARGE;
	}

	/**
	 * Lets the package take any number of images: at least one is included and every further one
	 * is free.
	 */
	public void setUnlimitedImages() {
		allowAdditionalImages = true;
		multiImageSurchargeType = MultiImageSurchargeType.NO_SURCHARGE;
		// The amount is zeroed too, so no leftover surcharge remains behind the NO_SURCHARGE type.
		multiImageSurcharge = 0f;
		// Raises 0 or a negative count to 1 and keeps a larger one; for example, 0 becomes 1 and 3
		// stays 3.
		if (includedImages < 1) {
			includedImages = 1;
		}
	}

	public PackageType getPackageType() {
		return packageType;
	}

	public void setPackageType(PackageType packageType) {
		this.packageType = packageType;
	}

	public int getIncludedImages() {
		return includedImages;
	}

	public void setIncludedImages(int includedImages) {
		this.includedImages = includedImages;
	}

	/**
	 * The accessor has no get or is prefix, so the explicit name lets Jackson write and read it as
	 * "allowAdditionalImages".
	 */
	@JsonProperty("allowAdditionalImages")
	public boolean allowAdditionalImages() {
		return allowAdditionalImages;
	}

	@JsonProperty("allowAdditionalImages")
	public void setAllowAdditionalImages(boolean allowAdditionalImages) {
		this.allowAdditionalImages = allowAdditionalImages;
	}

	public MultiImageSurchargeType getMultiImageSurchargeType() {
		return multiImageSurchargeType;
	}

	public void setMultiImageSurchargeType(MultiImageSurchargeType multiImageSurchargeType) {
		this.multiImageSurchargeType = multiImageSurchargeType;
	}

	public Float getMultiImageSurcharge() {
		return multiImageSurcharge;
	}

	public void setMultiImageSurcharge(Float multiImageSurcharge) {
		this.multiImageSurcharge = multiImageSurcharge;
	}

	/**
	 * @return the units a build-your-own package gives, null if not set
	 */
	public Integer getIncludedUnits() {
		return includedUnits;
	}

	public void setIncludedUnits(Integer includedUnits) {
		this.includedUnits = includedUnits;
	}

	public String getUnitLabel() {
		return unitLabel;
	}

	public void setUnitLabel(String unitLabel) {
		this.unitLabel = unitLabel;
	}
}
