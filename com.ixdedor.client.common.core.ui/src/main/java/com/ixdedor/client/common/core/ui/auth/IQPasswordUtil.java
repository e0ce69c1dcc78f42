/*
 * Reads, writes and clears a username/password pair in Eclipse secure storage, grouped by a
 * caller-given key under a node named after this bundle and then "ixdedor8". Every operation first
 * calls getPreferences, which sets the container options to the IQPasswordProvider seed, provider
 * ID, no-prompt flag and default key spec before returning the bundle node, so encryption uses
 * that provider's key. LoginCallback and LoginDialog pass the null key, which maps to DEFAULT.
 */
package com.ixdedor.client.common.core.ui.auth;

import com.ixdedor.client.common.core.ui.CommonClientUI;

import org.eclipse.equinox.internal.security.storage.SecurePreferencesContainer;
import org.eclipse.equinox.internal.security.storage.SecurePreferencesWrapper;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

public class IQPasswordUtil {
	static final String DEFAULT = "default"; 
	
	/**
	 * 
	 * @param key
	 * @return array where [0] is username/login and [1] is password
	 */
	public static String[] getSavedPassword(String key) {
		// Stays null when the node lookup yields null or a read throws, so callers must check for
		// null before indexing.
		String[] combo = null;
		
		// if no key, then key should be 'default'
		if (key == null)
			key = DEFAULT;
		
		ISecurePreferences prefs = getPreferences();
		ISecurePreferences node = prefs.node("ixdedor8");
		if (node != null) {
			combo = new String[2];
			try {
				// Entries are stored flat with the key as a prefix: for the null key, the names
				// are "defaultusername" and "defaultpassword", and missing entries read back as
				// empty strings.
				combo[0] = node.get(key + "username", "");
				combo[1] = node.get(key + "password", "");
			} catch (StorageException e) {
				combo = null;
			}
		}
		return combo;
	}
	
	public static void savePassword(String key, String username, String password) {
		// if no key, then key should be 'default'
		if (key == null)
			key = DEFAULT;
		
		ISecurePreferences prefs = getPreferences();
		ISecurePreferences node = prefs.node("ixdedor8");
		try {
			// The username is stored with the encrypt flag false and the password with it true;
			// any StorageException is caught and the method returns normally.
			node.put(key + "username", username, false);
			node.put(key + "password", password, true);
		} catch (StorageException e) {
			// do nothing
		}
	}
	
	public static void clearPassword(String key) {
		if (key == null) {
			// A null key does not map to DEFAULT here: it clears every entry in the node, not just
			// the default pair.
			clearPassword();
			return;
		}
		
		ISecurePreferences prefs = getPreferences();
		ISecurePreferences node = prefs.node("ixdedor8");
		if (node != null) {
			try {
				// Clearing writes empty strings rather than removing the entries, so
				// getSavedPassword later returns a two-element array of empty strings, not null.
				node.put(key + "username", "", false);
				node.put(key + "password", "", true);
			} catch (StorageException e) {
				// do nothing
			}
		}
	}
	
	public static void clearPassword() {
		ISecurePreferences prefs = getPreferences();
		ISecurePreferences node = prefs.node("ixdedor8");
		if (node != null)
			node.clear();
	}
	
	public static ISecurePreferences getPreferences() {
		ISecurePreferences base = SecurePreferencesFactory.getDefault();
		// The cast requires the default secure preferences to be the Equinox wrapper; otherwise
		// this throws ClassCastException.
		SecurePreferencesContainer container = ((SecurePreferencesWrapper) base).getContainer();
		container.setOption(IQPasswordProvider.PASSWORD_ARGUMENT, IQPasswordProvider.getSeed());
		container.setOption("org.eclipse.equinox.security.storage.requiredID", 
				IQPasswordProvider.PROVIDER);
		container.setOption("org.eclipse.equinox.security.storage.promptUser", new Boolean(false));
		container.setOption("org.eclipse.equinox.security.storage.defaultPassword", 
				IQPasswordProvider.getDefaultPassword());

		// Returns the bundle's own node, under which each caller then opens "ixdedor8".
		return base.node(CommonClientUI.getDefault().getBundle().getSymbolicName());
	}
}
