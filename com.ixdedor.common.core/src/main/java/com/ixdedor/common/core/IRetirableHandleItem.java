/*
 * Adds a read-write retirement date to any item that has a handle.
 */
package com.ixdedor.common.core;

import java.util.Date;

/**
 * A handle item that can be retired; a retired item carries the date it was retired on.
 */
public interface IRetirableHandleItem extends IHandleItem {

	Date getRetiredOn();

	void setRetiredOn(Date retiredOn);
}
