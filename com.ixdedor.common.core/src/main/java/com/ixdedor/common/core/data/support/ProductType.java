/*
 * A plain enum without ids or text keys, so DescriptiveEnumRegistry cannot look it up.
 */
package com.ixdedor.common.core.data.support;

/**
 * The kind of a product or price sheet item.
 */
public enum ProductType {
	COLLECTION, IMAGE_DOWNLOAD, NON_PRINT_PRODUCT, PACKAGE, PRODUCT
}
