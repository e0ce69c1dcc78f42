/*
 * Keeps the server constants in one shared instance, grouped by the exact runtime class of each
 * item and then by id. addConstant files an item under its own class. getConstants gathers every
 * group whose class is the requested type or one of its subtypes. The two lookups then scan that
 * gathered list in order and return the first match. All map access goes through synchronized
 * methods, so the lookups iterate a fresh list and are not disturbed by adds on other threads.
 */
package com.ixdedor.common.core.data.constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The constants loaded from the server, per class and in the order they were added; adding a
 * constant with the id of one already held replaces it.
 */
public class ConstantsRegistry {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final ConstantsRegistry INSTANCE = new ConstantsRegistry();

	/**
	 * The outer key is the item's concrete class, not the type asked for. Both levels are
	 * LinkedHashMaps, so groups and items iterate in insertion order. A re-added id keeps its old
	 * position and only its value changes.
	 */
	private final Map<Class<?>, Map<Integer, IConstantItem>> constants = new LinkedHashMap<Class<?>, Map<Integer, IConstantItem>>();

	public static ConstantsRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized void addConstant(IConstantItem constant) {
		// The first constant of a class creates its group. A null constant throws
		// NullPointerException at getClass().
		constants.computeIfAbsent(constant.getClass(), c -> new LinkedHashMap<Integer, IConstantItem>())
				.put(constant.getID(), constant);
	}

	/**
	 * @return the constants of the given class (and its subclasses); empty if none are loaded
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends IConstantItem> Collection<T> getConstants(Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		for (Map.Entry<Class<?>, Map<Integer, IConstantItem>> e : constants.entrySet()) {
			// Subtypes match too: asking for AbstractLabAttribute returns the ProductLabAttribute,
			// NodeLabAttribute and other groups one after another, in the order the groups were
			// first created.
			if (clazz.isAssignableFrom(e.getKey())) {
				// The unchecked cast holds because each group only ever receives instances of its
				// key class, and that class is assignable to T.
				result.addAll((Collection<T>) e.getValue().values());
			}
		}
		return result;
	}

	/**
	 * @return the constant of the given class whose id, as a string, is the identifier; or null
	 */
	public <T extends IConstantItem> T getConstantByIdentifier(Class<T> clazz, String identifier) {
		for (T constant : getConstants(clazz)) {
			// Compares against the decimal text of the int id: "7" matches id 7, but "07" or " 7"
			// does not, and a null identifier never matches.
			if (String.valueOf(constant.getID()).equals(identifier)) {
				return constant;
			}
		}
		return null;
	}

	/**
	 * @return the constant of the given class with the given name, or null
	 */
	public <T extends IConstantItem> T getConstantByName(Class<T> clazz, String name) {
		for (T constant : getConstants(clazz)) {
			// Items without a name are skipped. If two items share a name, the one earlier in
			// registry order wins.
			if (constant.getName() != null && constant.getName().equals(name)) {
				return constant;
			}
		}
		return null;
	}
}
