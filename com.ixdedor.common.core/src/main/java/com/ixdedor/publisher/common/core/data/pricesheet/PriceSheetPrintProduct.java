/*
 * A print item that reports PRODUCT and adds a list of per-image-node requirements beside the base
 * item's single imageRequirementType.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import java.util.ArrayList;
import java.util.List;

import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.support.ProductType;

/**
 * A print product (prints, canvases, cards...).
 */
public class PriceSheetPrintProduct extends PriceSheetItem<PrintProduct> {

	/**
	 * Starts empty. The setter accepts any list and the getter returns it live, so callers edit it
	 * in place.
	 */
	private List<PrintProductImageRequirementType> imageRequirementProperties = new ArrayList<PrintProductImageRequirementType>();

	@Override
	public ProductType getProductType() {
		return ProductType.PRODUCT;
	}

	/**
	 * @return which images each image node of the product may take
	 */
	public List<PrintProductImageRequirementType> getImageRequirementProperties() {
		return imageRequirementProperties;
	}

	public void setImageRequirementProperties(List<PrintProductImageRequirementType> imageRequirementProperties) {
		this.imageRequirementProperties = imageRequirementProperties;
	}
}
