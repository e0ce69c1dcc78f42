/*
 * Holds a print product's size, rotation and layout nodes, and reports its kind as PRODUCT. The
 * size setters take any Number and store it as a nullable Float.
 */
package com.ixdedor.common.core.data.lab;

import java.util.ArrayList;
import java.util.List;

import com.ixdedor.common.core.data.support.ProductType;

/**
 * A printed product: its size, rotation and the nodes (image and text areas) of its layout.
 */
public class PrintProduct extends Product {

	/**
	 * Nullable, unlike Node's primitive size, so null means no size given.
	 */
	private Float width;
	private Float height;
	private Float rotation;
	private List<Node> nodes = new ArrayList<Node>();

	@Override
	public ProductType getProductType() {
		return ProductType.PRODUCT;
	}

	public Float getWidth() {
		return width;
	}

	/**
	 * Takes any number (editors pass int, Integer or Float); null clears the width.
	 */
	public void setWidth(Number width) {
		// Converts with floatValue. For example, 5 becomes 5.0f and a Double 2.5 becomes 2.5f,
		// while a long or double too precise for a float is rounded.
		this.width = width == null ? null : width.floatValue();
	}

	public Float getHeight() {
		return height;
	}

	/**
	 * Takes any number (editors pass int, Integer or Float); null clears the height.
	 */
	public void setHeight(Number height) {
		this.height = height == null ? null : height.floatValue();
	}

	public Float getRotation() {
		return rotation;
	}

	public void setRotation(Float rotation) {
		this.rotation = rotation;
	}

	public List<Node> getNodes() {
		return nodes;
	}

	/**
	 * Stores the list as given, and sets no back-reference on the nodes.
	 */
	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}
}
