/*
 * Adds image count limits and an include-all switch to a download item, and reports
 * IMAGE_DOWNLOAD. Nothing here checks that the minimum does not exceed the maximum. Nothing here
 * decides between the limits and include-all either.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.ixdedor.common.core.data.lab.ImageDownloadProduct;
import com.ixdedor.common.core.data.support.ProductType;

/**
 * Image downloads: between the minimum and maximum number of images the customer picks, or all
 * images of the gallery. Minimum and maximum are null until set.
 */
public class PriceSheetImageDownload extends PriceSheetItem<ImageDownloadProduct> {

	private Integer minImages;
	private Integer maxImages;
	/**
	 * Boxed and starting as FALSE, so it reads false rather than null until set;
	 * setIncludeAll(null) is still accepted.
	 */
	private Boolean includeAll = Boolean.FALSE;

	@Override
	public ProductType getProductType() {
		return ProductType.IMAGE_DOWNLOAD;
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
