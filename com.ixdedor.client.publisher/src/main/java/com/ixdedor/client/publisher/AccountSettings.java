/*
 * Reads and writes three preference keys through the plugin's store, which keeps them between
 * runs. The getters read the stored values. The setter records the auto-login flag and copies the
 * current user and customer ID from CustomerManager, so one call saves all three together.
 */
package com.ixdedor.client.publisher;

import com.ixdedor.client.publisher.utils.server.CustomerManager;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Account settings kept in the publisher's preference store across runs: the last user and
 * customer that logged in, and whether that account logs in by itself.
 */
public class AccountSettings {

	private static final String LAST_USER = "lastUser";
	private static final String LAST_LOGIN_CUST_ID = "lastLoginCustID";
	private static final String AUTO_LOGIN_DEFAULT_ACCOUNT = "autoLoginDefaultAccount";

	private static AccountSettings instance;

	public static AccountSettings getInstance() {
		if (instance == null) {
			instance = new AccountSettings();
		}
		return instance;
	}

	private AccountSettings() {
	}

	/**
	 * Fetched on each call instead of being kept, so the store always comes from the running
	 * activator.
	 */
	private IPreferenceStore getStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	/** The user that logged in last, "" if none. */
	public String getLastUser() {
		return getStore().getString(LAST_USER);
	}

	/** The customer ID chosen at the last login, "" if none. */
	public String getLastLoginCustID() {
		return getStore().getString(LAST_LOGIN_CUST_ID);
	}

	public boolean getAutoLoginDefaultAccount() {
		// Returns false when the key was never stored, since false is the store's default for a
		// boolean.
		return getStore().getBoolean(AUTO_LOGIN_DEFAULT_ACCOUNT);
	}

	/**
	 * Stores the auto-login choice; the login callbacks call this once a login has succeeded, so
	 * the user and customer logged in now are recorded as the last ones.
	 */
	public void setAutoLoginDefaultAccount(boolean autoLogin) {
		IPreferenceStore store = getStore();
		store.setValue(AUTO_LOGIN_DEFAULT_ACCOUNT, autoLogin);
		CustomerManager manager = CustomerManager.getInstance();
		// A null user or customer ID leaves the earlier stored value in place instead of clearing
		// it.
		if (manager.getCurrentUser() != null) {
			store.setValue(LAST_USER, manager.getCurrentUser());
		}
		if (manager.getCustID() != null) {
			store.setValue(LAST_LOGIN_CUST_ID, manager.getCustID());
		}
	}
}
