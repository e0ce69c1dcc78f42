/*
 * Gives each level a stable ID, a wire value and a label.
 */
package com.ixdedor.common.core.data.support;

/**
 * Whether a custom data field or an option group must be filled in.
 */
public enum DataFieldRequiredness implements IDescriptiveEnum {
	/**
	 * OPTIONAL has ID 0 and REQUIRED has ID 1; the IDs are stored, not taken from ordinals.
	 */
	OPTIONAL(0, "optional", "Optional"),
	REQUIRED(1, "required", "Required");

	private final int id;
	private final String value;
	private final String description;

	private DataFieldRequiredness(int id, String value, String description) {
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
