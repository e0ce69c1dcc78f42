/*
 * Makes a product with no fields of its own that reports itself as IMAGE_DOWNLOAD.
 */
package com.ixdedor.common.core.data.lab;

import com.ixdedor.common.core.data.support.ProductType;

/**
 * A digital download of the customer's images.
 */
public class ImageDownloadProduct extends Product {

	@Override
	public ProductType getProductType() {
		return ProductType.IMAGE_DOWNLOAD;
	}
}
