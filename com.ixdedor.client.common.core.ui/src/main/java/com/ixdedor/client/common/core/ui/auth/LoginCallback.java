/*
 * Feeds credentials to the session layer during authentication: it starts with any saved default
 * credentials, and each retry shows LoginDialog on the UI thread to collect new ones. After a
 * successful login, success loads server constants once per instance, when the session manager
 * asks for it.
 */
package com.ixdedor.client.common.core.ui.auth;

import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.client.common.core.session.IIQAuthenticationCallback;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;

import java.security.Principal;

import org.apache.http.auth.BasicUserPrincipal;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class LoginCallback implements IIQAuthenticationCallback {
	String username;
	String password;
	boolean success = false;
	
	public LoginCallback() {
		// check for saved password
		String[] savedPassword = IQPasswordUtil.getSavedPassword(null);
		if (savedPassword != null) {
			username = savedPassword[0];
			password = savedPassword[1];
		}
	}
	
	@Override
	public boolean retry() {
		// A one-element array lets the Runnable report back, since a captured local must be
		// effectively final; syncExec blocks until the dialog closes, so the value is set before
		// it is read.
		final boolean[] retryAgain = { true };

		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				LoginDialog ld = new LoginDialog(Display.getDefault().getActiveShell());
				int ret = ld.open();
				if (ret == Window.OK) {
					username = ld.getUsername();
					password = ld.getPassword();					
				} else {
					// Cancel keeps the previous username and password and tells the caller to stop
					// retrying.
					retryAgain[0] = false;
				}
				
			}
		});
		
		return retryAgain[0];
	}

	@Override
	public void success() {
		// The flag makes repeated success calls load constants at most once; if loading throws,
		// the trace is printed and the flag stays set, so no reload is attempted.
		if (! success) {
			success = true;
			
			// load provider data
			IQSessionManager sm = IQSessionManager.getInstance();
			
			try {
				if (sm.shouldLoadDataProvider()) {
					ServerDataProvider sdp = sm.getServerDataProvider();
					
					sdp.loadConstants();
				}
			} catch (StatusException e) {
				e.printStackTrace();
			} catch (DeserializeException e) {
				e.printStackTrace();
			}
		}			
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public Principal getUserPrincipal() {
		// A null username, when nothing was saved and no dialog has run, becomes empty so the
		// principal can be built.
		if (username == null)
			username = "";
		
		return new BasicUserPrincipal(username);
	}
	

}
