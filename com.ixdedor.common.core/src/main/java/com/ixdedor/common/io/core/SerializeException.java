/*
 * Checked exception thrown by ItemSerializerDeserializer when an object cannot be turned into JSON
 * or the result cannot be written; the cause, when given, is the underlying IOException.
 */
package com.ixdedor.common.io.core;

/**
 * A document that could not be serialized.
 */
public class SerializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerializeException(String message) {
		super(message);
	}

	public SerializeException(String message, Throwable cause) {
		super(message, cause);
	}
}
