/*
 * Passes the dragged objects in memory and sends only the type name through the native drag as a
 * marker. javaToNative remembers the object in an instance field, and nativeToJava returns it
 * after confirming that the native bytes are that marker.
 */
package com.ixdedor.client.publisher.dnd;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer for price sheet elements dragged inside the price sheet tree. The elements stay in
 * this process: only the type name goes through the native drag, and the receiving side gets back
 * the objects that were handed over at the start.
 */
public class PriceSheetItemTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.ixdedor.client.publisher.dnd.PriceSheetItemTransfer";
	public static final int TYPEID = registerType(TYPE_NAME);

	/**
	 * Holds the last object handed to javaToNative until the next drag replaces it; the drop side
	 * gets it only through this same transfer instance.
	 */
	private Object items;

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		items = object;
		super.javaToNative(TYPE_NAME.getBytes(StandardCharsets.UTF_8), transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		// Returns null when no data came through or the bytes are not this marker, so a drop from
		// a different source yields nothing.
		if (bytes == null || !TYPE_NAME.equals(new String(bytes, StandardCharsets.UTF_8))) {
			return null;
		}
		return items;
	}

}
