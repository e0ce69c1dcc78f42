package com.ixdedor.client.publisher.exception;

import com.ixdedor.client.common.core.exception.IxdeDorException;

/**
 * Email send exception
 */
public class EmailSendException extends IxdeDorException
{
	private static final long serialVersionUID = -7990949138102155301L;

	/**
	 * Only a message-and-cause form exists, so no status code can be attached.
	 */
	public EmailSendException(String message, Throwable throwable)
	{
		super(message, throwable);
	}

}
