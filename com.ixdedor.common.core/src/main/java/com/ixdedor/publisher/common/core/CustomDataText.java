/*
 * Free text subtype of CustomDataField. value stays null until set, and the shared mapper of
 * ItemSerializerDeserializer then leaves it out of the JSON.
 */
package com.ixdedor.publisher.common.core;

import com.ixdedor.common.core.data.support.DataFieldType;

/**
 * A free text field; value is its default text.
 */
public class CustomDataText extends CustomDataField {

	private String value;

	@Override
	public DataFieldType getType() {
		return DataFieldType.TEXT;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
