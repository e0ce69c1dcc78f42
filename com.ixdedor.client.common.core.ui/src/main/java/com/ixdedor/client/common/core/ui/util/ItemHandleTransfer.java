/*
 * Registers one named native type when the class loads and reports it as the only type this
 * transfer handles.
 */
package com.ixdedor.client.common.core.ui.util;

/**
 * Transfer for lists of catalog item handles dragged from the catalog tree.
 */
public class ItemHandleTransfer extends AbstractItemHandleTransfer {

	private static final String TYPE_NAME = "com.ixdedor.client.common.core.ui.util.ItemHandleTransfer";
	/**
	 * registerType maps the name to a platform ID, and the same name always yields the same ID.
	 */
	public static final int TYPEID = registerType(TYPE_NAME);

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

}
