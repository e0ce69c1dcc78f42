/*
 * Concrete exception for server HTTP failures. Each constructor passes straight to
 * IxdeDorException, so only the code-taking ones set a status code.
 */
package com.ixdedor.client.common.core.exception;

public class ServerHttpException extends IxdeDorException {
	private static final long serialVersionUID = 5847654696379724349L;

	public ServerHttpException(int code) {
		super(code);
	}
	
	public ServerHttpException(int code, String message) {
		super(code, message);
	}
	
	public ServerHttpException(int code, Throwable e) {
		super(code, e);
	}

	public ServerHttpException(String message, Throwable e) {
		super(message, e);
	}
}
