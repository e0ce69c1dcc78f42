/*
 * Sends a byte array as an HTTP entity and reports progress: writeTo wraps the target stream,
 * passing each write straight through and then telling the listener its size and the running
 * total.
 */
package com.ixdedor.client.common.core.session;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.output.CountingOutputStream;
import org.apache.http.entity.ByteArrayEntity;

public class ByteArrayEntityWithListener extends ByteArrayEntity {

	private IByteArrayStatusListener listener = null;
	
	public ByteArrayEntityWithListener(byte[] bytes,IByteArrayStatusListener listener) {
		super(bytes);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {

		CountingOutputStream countingStream = new CountingOutputStream(outstream) {
	
			private long transfered = 0;
	
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				super.out.write(b, off, len);
				// Writes bypass the parent's counting, so the total is kept here: writes of 4096
				// then 100 bytes report (100, 4196).
				this.transfered += len;
				listener.byteWritten(len,transfered);
			}
	
			@Override
			public void write(int b) throws IOException {
				super.out.write(b);
				transfered += 1;
				listener.byteWritten(1,transfered);
			}
	
		};
		super.writeTo(countingStream);		
	}
}
