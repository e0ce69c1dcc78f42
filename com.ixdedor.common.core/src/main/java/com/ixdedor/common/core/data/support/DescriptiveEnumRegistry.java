/*
 * Finds a constant of an IDescriptiveEnum type by scanning its constants in declaration order,
 * either by numeric id or by matching text against value, constant name and description. Both
 * lookups return null when nothing matches.
 */
package com.ixdedor.common.core.data.support;

/**
 * Looks up the constants of descriptive enums by id or by text.
 */
public class DescriptiveEnumRegistry {

	/**
	 * @return the constant of the enum with the given id, or null
	 */
	public static <T extends Enum<T> & IDescriptiveEnum> T getEnumForId(Class<T> clazz, int id) {
		for (T constant : clazz.getEnumConstants()) {
			// If two constants share an id, the one declared first wins.
			if (constant.getID() == id) {
				return constant;
			}
		}
		return null;
	}

	/**
	 * @return the constant whose value, name or description equals the given text (ignoring
	 *         case and surrounding blanks), or null
	 */
	public static <T extends Enum<T> & IDescriptiveEnum> T getEnumForString(Class<T> clazz, String text) {
		if (text == null) {
			return null;
		}
		// Trimming lets padded input match: " Fixed Amount " becomes "Fixed Amount", which equals
		// FIXED's description ignoring case.
		String s = text.trim();
		for (T constant : clazz.getEnumConstants()) {
			if (s.equalsIgnoreCase(constant.getValue()) || s.equalsIgnoreCase(constant.name())
					|| s.equalsIgnoreCase(constant.getDescription())) {
				return constant;
			}
		}
		return null;
	}
}
