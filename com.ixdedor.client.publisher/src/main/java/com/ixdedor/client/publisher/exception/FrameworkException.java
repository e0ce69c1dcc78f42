package com.ixdedor.client.publisher.exception;

import com.ixdedor.client.common.core.exception.IxdeDorException;

/**
 * Simple Framework exception
 */
public class FrameworkException extends IxdeDorException
{
	private static final long serialVersionUID = -6113904737566608753L;

	/**
	 * Only a message-and-cause form exists, so no status code can be attached.
	 */
	public FrameworkException(String message, Throwable throwable)
	{
		super(message, throwable);
	}
}
