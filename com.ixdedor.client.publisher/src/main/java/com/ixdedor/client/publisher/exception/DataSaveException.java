package com.ixdedor.client.publisher.exception;

import com.ixdedor.client.common.core.exception.IxdeDorException;

/**
 * Data save exception
 */
public class DataSaveException extends IxdeDorException
{
	/**
	 * Every constructor only forwards its arguments to IxdeDorException, so status and message
	 * handling live there.
	 */
	private static final long serialVersionUID = -7450811693025735749L;

	public DataSaveException(int status)
	{
		super(status);
	}

	public DataSaveException(int status, String message)
	{
		super(status, message);
	}

	public DataSaveException(int status, Throwable throwable)
	{
		super(status, throwable);
	}

	public DataSaveException(String message, Throwable throwable)
	{
		super(message, throwable);
	}

}
