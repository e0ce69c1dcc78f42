/*
 * Resolves a referenced item to an instance of the requested class, given either the service of
 * the read or a customer id, plus the item's handle. Both overloads report failure as a
 * StatusException.
 */
package com.ixdedor.common.core.data.support;

import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.Service;

/**
 * Resolves items that a document only references by handle while it is read (products, options,
 * services, gallery orders...). Set on the IOData of a read.
 */
public interface IContextLoader {

	<T> T getLoadedContext(Class<T> contextClass, Service service, IItemHandle handle) throws StatusException;

	<T> T getLoadedContext(Class<T> contextClass, String customerID, IItemHandle handle) throws StatusException;

	void clearCache();
}
