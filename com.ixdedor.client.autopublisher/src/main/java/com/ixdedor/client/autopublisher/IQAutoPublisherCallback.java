/*
 * Authentication callback for the auto-publisher session. The constructor pre-fills the last user
 * and, if auto-login is on, that user's saved password. retry shows the login dialog on the UI
 * thread to collect new credentials. success runs once to record the user, store the password and
 * load server constants. Fields written by retry are read by success and the getters, so they
 * report the latest dialog entry.
 */
package com.ixdedor.client.autopublisher;

import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.client.common.core.session.IIQAuthenticationCallback;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.ui.auth.IQPasswordUtil;
import com.ixdedor.client.publisher.AccountSettings;
import com.ixdedor.client.publisher.ui.dialogs.CustomerAccountLoginDialog;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;

import java.security.Principal;
import java.text.MessageFormat;

import org.apache.http.auth.BasicUserPrincipal;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class IQAutoPublisherCallback implements IIQAuthenticationCallback {
	
	private String username=null;
	private String password = null;
	private boolean remeberPassword;
	/**
	 * Seeded from AccountSettings here; written back to AccountSettings only in success().
	 */
	private boolean autoLoginAccount;
	private IQRestHttpResponse response;
	/**
	 * Guards success() so its work runs at most once per callback instance.
	 */
	private boolean success = false;
	
	public IQAutoPublisherCallback() {
		username = AccountSettings.getInstance().getLastUser();
		remeberPassword = true;
		autoLoginAccount = AccountSettings.getInstance().getAutoLoginDefaultAccount();
		// A saved password is looked up only for a non-empty last user with auto-login on;
		// otherwise password stays null, and success() saves nothing unless retry() supplies
		// credentials.
		if (!"".equals(username) && AccountSettings.getInstance().getAutoLoginDefaultAccount()) {
			String[] values =IQPasswordUtil.getSavedPassword(MessageFormat.format(UrlProvider.URL_CUSTOMER, username));
			// A saved entry is used only when it has exactly two values, and the second is taken
			// as the password.
			if (values != null && values.length == 2) {
				password = values[1];
			}
		}
	}

	@Override
	public boolean retry() {
		// A one-element array lets the Runnable hand back its result; syncExec blocks until run()
		// finishes, so the value is set before it is returned.
		final boolean[] retryAgain = new boolean[1];
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				CustomerAccountLoginDialog dialog = new CustomerAccountLoginDialog(Display.getDefault().getActiveShell(), username, true);
				int open = dialog.open();
				if (open == IDialogConstants.OK_ID) {
					username = dialog.getUsername();
					password = dialog.getPassword();
					remeberPassword = dialog.getRememberPassword();
					autoLoginAccount = dialog.getAutoLoginAccount();
					try {
			
						// The username is preserved only when attemptLogin returns true; a
						// StatusException is printed and not rethrown.
						boolean b = AutoPublisherCustomerManager.getInstance().attemptLogin(username);
						if(b) {
							dialog.preserveUsername();
						}				
					} catch (StatusException e) {
						
						e.printStackTrace();
					}
					// Pressing OK always asks for another attempt, whatever the login result; any
					// other dialog result ends the retries.
					retryAgain[0] = true;
				} else {
					retryAgain[0] = false;
				}
			}
		});
		return retryAgain[0];
	}

	@Override
	public void success() {
		if (!success) {
			success = true;
			// The current user is set and the password saved only when both username and password
			// are known; the password only when it is to be remembered.
			if (username != null && password != null) {
				CustomerManager.getInstance().setCurrentUser(username);
				// With remember off, an empty string is stored in place of the password.
				IQPasswordUtil.savePassword(MessageFormat.format(UrlProvider.URL_CUSTOMER, username), username, remeberPassword ? password : "");
				AccountSettings.getInstance().setAutoLoginDefaultAccount(autoLoginAccount);
			}
			IQSessionManager sessionManager= IQSessionManager.getInstance();
			try {
				// Constants are loaded only when the session manager asks for them; a failure is
				// printed and success stays true.
				if(sessionManager.shouldLoadDataProvider()) {
					ServerDataProvider dataProvider = sessionManager.getServerDataProvider();
					dataProvider.loadConstants();
				}
			} catch (StatusException e1) {
				e1.printStackTrace();
			} catch (DeserializeException e) {
				e.printStackTrace();
			}
		}
	}

	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}

	@Override
	public Principal getUserPrincipal() {
		// Built fresh on each call, so it reflects the latest username from the dialog.
		return new BasicUserPrincipal(username);
	}

	public boolean isSuccess() {
		return success;
	}

}
