/*
 * Makes a collection product with optional lower and upper image counts and an include-all flag.
 */
package com.ixdedor.common.core.data.lab;

import com.ixdedor.common.core.data.support.ProductType;

/**
 * A product made of several of the customer's images: between a minimum and a maximum number, or
 * all of them.
 */
public class CollectionProduct extends Product {

	/**
	 * Both bounds are nullable Integers and are not checked against each other here, so a minimum
	 * above the maximum is accepted.
	 */
	private Integer minImages;
	private Integer maxImages;
	/**
	 * Starts as FALSE rather than null, though setIncludeAll still accepts null.
	 */
	private Boolean includeAll = Boolean.FALSE;

	@Override
	public ProductType getProductType() {
		return ProductType.COLLECTION;
	}

	public Integer getMinImages() {
		return minImages;
	}

	public void setMinImages(Integer minImages) {
		this.minImages = minImages;
	}

	public Integer getMaxImages() {
		return maxImages;
	}

	public void setMaxImages(Integer maxImages) {
		this.maxImages = maxImages;
	}

	public Boolean getIncludeAll() {
		return includeAll;
	}

	public void setIncludeAll(Boolean includeAll) {
		this.includeAll = includeAll;
	}
}
