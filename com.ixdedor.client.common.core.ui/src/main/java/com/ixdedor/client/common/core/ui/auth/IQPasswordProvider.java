/*
 * Supplies the key spec that the Equinox secure-storage container uses to encrypt entries, so no
 * password prompt appears. getPassword stamps the container with the same options that
 * IQPasswordUtil.getPreferences sets, and the static getters expose the seed and key spec so both
 * paths use the same values.
 */
package com.ixdedor.client.common.core.ui.auth;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.internal.security.storage.SecurePreferencesContainer;
import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;

public class IQPasswordProvider extends PasswordProvider {
	public static final String PASSWORD_ARGUMENT = "-eclipse.password";
	private static final String SEED_BASE = "SEED_PLACEHOLDER";
	/**
	 * Built once from SEED_BASE when the class loads and shared by every caller, so getPassword
	 * and getDefaultPassword hand out the same instance.
	 */
	private static PBEKeySpec password = new PBEKeySpec(SEED_BASE.toString().toCharArray());
	public static final String PROVIDER = "com.ixdedor.client.common.core.ui.IQPasswordProvider";

	@Override
	public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
		// Only the Equinox container type accepts setOption; any other container still gets the
		// same key spec returned below.
		if (container instanceof SecurePreferencesContainer) {
			SecurePreferencesContainer c = (SecurePreferencesContainer) container;
			c.setOption(PASSWORD_ARGUMENT, SEED_BASE);
			c.setOption("org.eclipse.equinox.security.storage.requiredID", PROVIDER);
			c.setOption("org.eclipse.equinox.security.storage.promptUser", new Boolean(false));
			c.setOption("org.eclipse.equinox.security.storage.defaultPassword", password);
		} else {
			System.out.println("IQPasswordProvider - container not a SecurePrefsContainer");
		}
		
		return password;
	}
	
	public static PBEKeySpec getDefaultPassword() {
		return password;
	}
	
	public static String getSeed() {
		return SEED_BASE;
	}
}
