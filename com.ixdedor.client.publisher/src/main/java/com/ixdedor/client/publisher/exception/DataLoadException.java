package com.ixdedor.client.publisher.exception;

import com.ixdedor.client.common.core.exception.IxdeDorException;

/**
 * Data load exception
 */
public class DataLoadException extends IxdeDorException
{
	/**
	 * Every constructor only forwards its arguments to IxdeDorException, so status and message
	 * handling live there.
	 */
	private static final long serialVersionUID = -2282022671600911041L;

	public DataLoadException(int status)
	{
		super(status);
	}

	public DataLoadException(int status, String message)
	{
		super(status, message);
	}

	public DataLoadException(int status, Throwable throwable)
	{
		super(status, throwable);
	}

	public DataLoadException(String message, Throwable throwable)
	{
		super(message, throwable);
	}
}
