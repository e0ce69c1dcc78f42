package com.ixdedor.common.core.data.constants.impl;

/**
 * A lab attribute of a product.
 */
public class ProductLabAttribute extends AbstractLabAttribute {
}
