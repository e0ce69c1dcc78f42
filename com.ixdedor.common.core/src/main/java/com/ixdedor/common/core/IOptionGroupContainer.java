/*
 * A single getter lets code reach option groups without knowing the holder's type.
 */
package com.ixdedor.common.core;

import java.util.List;

/**
 * An item that holds option groups of type T.
 */
public interface IOptionGroupContainer<T> {

	List<T> getOptionGroups();
}
