/*
 * Sets out the two values every server constant supplies: the int id the registry keys items by,
 * and the name used for lookups.
 */
package com.ixdedor.common.core.data.constants;

/**
 * A constant the server defines (lab attributes, order statuses), loaded once per session from
 * <code>constants/{class simple name}</code> into the {@link ConstantsRegistry}.
 */
public interface IConstantItem {

	int getID();

	String getName();
}
