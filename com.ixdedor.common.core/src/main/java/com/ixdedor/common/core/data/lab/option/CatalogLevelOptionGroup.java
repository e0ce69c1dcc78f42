package com.ixdedor.common.core.data.lab.option;

import com.ixdedor.common.core.IHandleItem;

/**
 * An option group held by a catalog's option category rather than by a product: it applies to
 * each image (image level) or to the whole order (order level).
 */
public abstract class CatalogLevelOptionGroup<T extends IHandleItem> extends OptionGroup<T> {
}
