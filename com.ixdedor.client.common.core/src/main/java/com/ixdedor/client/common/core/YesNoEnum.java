/*
 * Two fixed choices, each with a numeric ID, a stored text value and a display label, read through
 * IDescriptiveEnum.
 */
package com.ixdedor.client.common.core;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

/**
 * A yes/no choice for combo viewers; the value is the boolean as text ("true"/"false"), so
 * Boolean.valueOf(getValue()) gives the choice.
 */
public enum YesNoEnum implements IDescriptiveEnum {
	/**
	 * The IDs follow the boolean: 1 for yes, 0 for no.
	 */
	YES(1, "true", "Yes"),
	NO(0, "false", "No");

	private final int id;
	private final String value;
	private final String description;

	private YesNoEnum(int id, String value, String description) {
		this.id = id;
		this.value = value;
		this.description = description;
	}

	public int getID() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
