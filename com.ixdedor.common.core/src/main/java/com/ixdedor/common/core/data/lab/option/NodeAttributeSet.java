/*
 * Adds a node ID to an attribute set; getType reports "Node".
 */
package com.ixdedor.common.core.data.lab.option;

/**
 * The attribute values an option sets on one node of the product, named by its node ID.
 */
public class NodeAttributeSet extends OptionAttributeSet {

	/**
	 * Names the node that the values go to; null until set.
	 */
	private String nodeID;

	@Override
	public String getType() {
		return "Node";
	}

	public String getNodeID() {
		return nodeID;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}
}
