/*
 * HTTP credentials with added retry decision and success notification methods.
 */
package com.ixdedor.client.common.core.session;

import org.apache.http.auth.Credentials;

public interface IIQAuthenticationCallback extends Credentials{

	public boolean retry();
	public void success();
}
