/*
 * Base for checked client exceptions that carry an integer status code next to the usual message
 * and cause.
 */
package com.ixdedor.client.common.core.exception;

public abstract class IxdeDorException extends Exception {
	private static final long serialVersionUID = 3548332844190337983L;
	/**
	 * Stays 0 when built with the message-and-cause constructor, unless setStatusCode changes it
	 * later.
	 */
	private int statusCode = 0;
	
	public IxdeDorException(int code) {
		this.statusCode = code;
	}
	
	public IxdeDorException(int code, String message) {
		super(message);
		this.statusCode = code;
	}
	
	public IxdeDorException(int code, Throwable e) {
		super(e);
		this.statusCode = code;
	}
	
	public IxdeDorException(String message, Throwable e) {
		super(message, e);
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
