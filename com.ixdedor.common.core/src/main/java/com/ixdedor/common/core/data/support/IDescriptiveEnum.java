/*
 * Gives enums the id and text keys that DescriptiveEnumRegistry finds constants by.
 */
package com.ixdedor.common.core.data.support;

/**
 * An enum with a numeric id, a value (the key it travels as in URLs and files) and a description
 * for display.
 */
public interface IDescriptiveEnum {

	int getID();

	String getValue();

	String getDescription();
}
