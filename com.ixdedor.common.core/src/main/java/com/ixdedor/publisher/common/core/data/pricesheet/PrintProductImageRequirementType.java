/*
 * Pairs a print product's image node id with an ImageRequirementType. The node id is 0 and the
 * type null until set; PriceSheetJsonTest sets only the node id and leaves the type null.
 */
package com.ixdedor.publisher.common.core.data.pricesheet;

import com.ixdedor.publisher.common.core.data.pricesheet.support.ImageRequirementType;

/**
 * Which images one image node of a print product may be filled with.
 */
public class PrintProductImageRequirementType {

	private int nodeID;
	private ImageRequirementType type;

	public int getNodeID() {
		return nodeID;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

	public ImageRequirementType getType() {
		return type;
	}

	public void setType(ImageRequirementType type) {
		this.type = type;
	}
}
