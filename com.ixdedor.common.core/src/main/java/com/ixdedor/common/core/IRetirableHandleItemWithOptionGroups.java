package com.ixdedor.common.core;

/**
 * A retirable handle item that holds option groups of type T.
 */
public interface IRetirableHandleItemWithOptionGroups<T> extends IRetirableHandleItem, IOptionGroupContainer<T> {
}
