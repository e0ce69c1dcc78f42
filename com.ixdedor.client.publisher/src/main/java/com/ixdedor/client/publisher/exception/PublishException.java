package com.ixdedor.client.publisher.exception;

import com.ixdedor.client.common.core.exception.IxdeDorException;

/**
 * Publish exception
 */
public class PublishException extends IxdeDorException
{
	private static final long serialVersionUID = 3118143932749978463L;

	/**
	 * Negative codes keep these publish failures apart from the HTTP status codes and other
	 * positive codes the publish job also passes as status.
	 */
	public static final int UPLOAD_LACK_CREDITS = -1;
	public static final int EVENT_PREP = -2;
	public static final int UPLOAD_FAILURE = -3;
	public static final int IMAGE_CREATION_FAILED = -4;

	public PublishException(int status)
	{
		super(status);
	}

	public PublishException(int status, String message)
	{
		super(status, message);
	}

	public PublishException(int status, Throwable throwable)
	{
		super(status, throwable);
	}

	public PublishException(String message, Throwable throwable)
	{
		super(message, throwable);
	}
}
