/*
 * Four value kinds; OptionGroup records one of them in dataFieldType.
 */
package com.ixdedor.common.core.data.support;

/**
 * The kind of value a custom data field or option takes.
 */
public enum DataFieldType {
	BOOLEAN, DATE, SELECTION, TEXT
}
