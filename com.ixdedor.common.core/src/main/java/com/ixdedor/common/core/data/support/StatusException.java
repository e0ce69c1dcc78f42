/*
 * Carries a failure category through checked exceptions. The constructors build the message from
 * the category, a given text or the cause; the code itself is not kept in a field.
 */
package com.ixdedor.common.core.data.support;

/**
 * A failed request or an answer that cannot be used. Without a message of its own the message
 * names the code that tells which.
 */
public class StatusException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * What went wrong. SEE_ERROR_CODE comes with a numeric error code.
	 */
	public enum StatusExceptionCode {
		BAD_REQUEST, BAD_RESPONSE, FORBIDDEN, ITEM_NOT_FOUND, SEE_ERROR_CODE
	}

	public StatusException(StatusExceptionCode code) {
		// The message is just the constant's name, such as "FORBIDDEN".
		super(code.name());
	}

	public StatusException(StatusExceptionCode code, String message) {
		super(message);
	}

	public StatusException(StatusExceptionCode code, Throwable cause) {
		// The message joins the code and the cause's text, for example "BAD_RESPONSE:
		// java.io.IOException: ...".
		super(code + ": " + cause, cause);
	}

	public StatusException(StatusExceptionCode code, String message, Throwable cause) {
		super(message, cause);
	}

	public StatusException(StatusExceptionCode code, int errorCode, Throwable cause) {
		// For example, SEE_ERROR_CODE with 500 gives "SEE_ERROR_CODE 500: " followed by the
		// cause's text.
		super(code + " " + errorCode + ": " + cause, cause);
	}
}
