package com.ixdedor.client.common.core.data;

/**
 * A dummy class to show loading node for a tree.
 * 
 */
public class LoadingNode {

	Object parent;

	/**
	 * parent is the node whose real children are still loading; it is stored as given.
	 */
	public LoadingNode(Object parent) {
		this.parent = parent;
	}

	public Object getParent() {
		return parent;
	}

}
