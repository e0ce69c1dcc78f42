/*
 * Builds an OK status that also carries a result object, so a job can return a value through
 * IStatus.
 */
package com.ixdedor.client.common.jobs;

import org.eclipse.core.runtime.Status;

public class ObjectStatus<T> extends Status {

	T obj=null;
	public ObjectStatus(T obj) {
		super(Status.OK, "com.ixdedor.client.common.core", "OK");
		this.obj=obj;
	}

	public T getObject(){
		return obj;
	}
}
