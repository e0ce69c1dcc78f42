/*
 * Lab attribute for product nodes, adding the mask of node types it applies to.
 */
package com.ixdedor.common.core.data.constants.impl;

/**
 * A lab attribute of a product node. appliesTo is a base-2 mask of the node types it is shown
 * for (1 = other, 2 = text, 4 = image); null means all.
 */
public class NodeLabAttribute extends AbstractLabAttribute {

	/**
	 * Held as text, so callers parse it before masking. For example, "6" = 2 + 4 covers text and
	 * image nodes but not other nodes.
	 */
	private String appliesTo;

	public String getAppliesTo() {
		return appliesTo;
	}

	public void setAppliesTo(String appliesTo) {
		this.appliesTo = appliesTo;
	}
}
