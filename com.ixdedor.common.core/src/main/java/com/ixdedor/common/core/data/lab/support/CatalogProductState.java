/*
 * A single flag value; the enum has no other state.
 */
package com.ixdedor.common.core.data.lab.support;

/**
 * Client-side state of a catalog product; MARKED flags a product the editor has marked for
 * removal.
 */
public enum CatalogProductState {
	MARKED
}
