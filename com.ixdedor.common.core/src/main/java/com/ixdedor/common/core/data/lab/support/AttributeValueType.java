/*
 * Six kinds of attribute value, from plain text to an image.
 */
package com.ixdedor.common.core.data.lab.support;

/**
 * The kind of value a lab attribute holds; the catalog editor picks its input control by it.
 */
public enum AttributeValueType {
	TEXT, LONG_TEXT, COLOR, CHECK, SELECTION, IMAGE
}
