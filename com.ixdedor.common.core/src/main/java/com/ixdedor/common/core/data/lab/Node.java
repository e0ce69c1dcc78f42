/*
 * Holds one layout area of a print product: a name, the lab's node number, a type, position, size,
 * an optional rotation and lab attribute values. setAttributes points each value back at this
 * node, and getAttribute looks a value up through Attribute.find.
 */
package com.ixdedor.common.core.data.lab;

import java.util.ArrayList;
import java.util.List;

import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.support.NodeType;
import com.ixdedor.common.core.data.support.ItemType;

/**
 * An area of a print product's layout that holds an image or a text. Its parent is the product,
 * so its handle is <code>service/{s}/product/{p}/node/{id}</code>. The node ID is the number of
 * the area in the lab's layout, apart from the item id.
 */
public class Node extends AbstractIntegerIdentityHandleItem {

	/**
	 * The item type key "node" identifies this class in item handles.
	 */
	public static final ItemType<Node> ITEM_TYPE = new ItemType<Node>(Node.class, "node");

	private String name;
	/**
	 * Nullable and separate from the inherited item id, so two nodes of different products may
	 * share it.
	 */
	private Integer nodeID;
	private NodeType nodeType;
	/**
	 * Position and size are primitive floats, so an unset one reads as 0.0. Units and origin are
	 * not set by this class.
	 */
	private float x;
	private float y;
	private float width;
	private float height;
	/**
	 * A Float, so null can mean no rotation given, unlike the primitive geometry fields.
	 */
	private Float rotation;
	/**
	 * Starts empty, so getAttribute works before setAttributes is called.
	 */
	private List<Attribute> attributes = new ArrayList<Attribute>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getNodeID() {
		return nodeID;
	}

	public void setNodeID(Integer nodeID) {
		this.nodeID = nodeID;
	}

	public NodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public Float getRotation() {
		return rotation;
	}

	public void setRotation(Float rotation) {
		this.rotation = rotation;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	/**
	 * Sets the attributes and makes this node their parent.
	 */
	public void setAttributes(List<Attribute> attributes) {
		// Keeps the given list itself and sets each value's parent to this node. Values added to
		// it later get no parent, and a null list is stored before the loop throws
		// NullPointerException.
		this.attributes = attributes;
		for (Attribute a : attributes) {
			a.setParent(this);
		}
	}

	/**
	 * @return this node's value of the given lab attribute, or null
	 */
	public Attribute getAttribute(AbstractLabAttribute labAttribute) {
		// Returns the first value whose constant has the same class and id. For example, a
		// ProductLabAttribute never matches a node value stored under a NodeLabAttribute.
		return Attribute.find(attributes, labAttribute);
	}
}
