package com.ixdedor.client.common.core.session;

/**
 * Implementations come from the iqLoginListener extension point and need a public no-argument
 * constructor.
 */
public interface ILoginListener {
	
	/**
	 * Tells the Caller that a login was sucessful
	 */
	public void loggedIn();
	
	/**
	 * Tells the caller that there there are no 
	 * current atmpts to authenticate
	 */
	public void loggedOut();
}
