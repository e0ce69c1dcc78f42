package com.ixdedor.client.common.core.session;

/**
 * Called synchronously from inside each write, on the writing thread.
 */
public interface IByteArrayStatusListener {

	/**
	 * Called every time bytes have been written to the output stream
	 * 
	 * @param bytes bytes written
	 * @param transfered total bytes written so far
	 */
	public void byteWritten(long bytes,long transfered);
	
}
