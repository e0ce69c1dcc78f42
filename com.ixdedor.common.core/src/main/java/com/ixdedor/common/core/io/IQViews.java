/*
 * Declares the Jackson view classes used to choose how much of an item is serialised, plus the
 * names a client can request them by.
 */
package com.ixdedor.common.core.io;

/**
 * The JSON views (Jackson {@code @JsonView}) that select how much of an item is written:
 * FullNested includes Full. Properties without a view are always written; a write without a view
 * writes everything. The client asks the server for a level of detail with the header
 * <code>x-iq-response-details</code> carrying a {@link ViewName}.
 */
public class IQViews {

	/** Everything of the item itself. */
	public static class Full {
	}

	/** Everything, with all nested child items (catalog dumps, price sheets). */
	public static class FullNested extends Full {
	}

	/**
	 * The levels of detail as named in the <code>x-iq-response-details</code> header.
	 */
	public enum ViewName {
		/**
		 * Only FULL and FULL_NESTED share a name with a view class here (Full and FullNested);
		 * EXTENDED and EXTENDED_NESTED have none.
		 */
		EXTENDED, EXTENDED_NESTED, FULL, FULL_NESTED
	}
}
