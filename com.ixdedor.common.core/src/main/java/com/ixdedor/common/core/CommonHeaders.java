/*
 * Holds only string constants, so changing a value changes the header name sent and read on the
 * wire.
 */
package com.ixdedor.common.core;

/**
 * Names of the request headers that carry the gallery search of the order filters.
 */
public class CommonHeaders {

	public static final String GALLERY_ID = "x-iq-gallery-id";

	public static final String KEYWORD = "x-iq-keyword";

	public static final String TITLE = "x-iq-title";

	public static final String REFERENCE = "x-iq-reference";

	public static final String STUDENT_IDENTIFIER = "x-iq-student-identifier";
}
