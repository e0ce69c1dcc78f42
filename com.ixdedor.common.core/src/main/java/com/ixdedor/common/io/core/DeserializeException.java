/*
 * A checked exception for a document that could not be read, with a message and optionally its
 * cause.
 */
package com.ixdedor.common.io.core;

/**
 * A document that could not be deserialized.
 */
public class DeserializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeserializeException(String message) {
		super(message);
	}

	public DeserializeException(String message, Throwable cause) {
		super(message, cause);
	}
}
