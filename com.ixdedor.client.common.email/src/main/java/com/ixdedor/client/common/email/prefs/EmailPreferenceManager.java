package com.ixdedor.client.common.email.prefs;

import com.ixdedor.client.common.core.ui.auth.IQPasswordUtil;
import com.ixdedor.client.common.email.Activator;
import com.ixdedor.common.email.EmailFormat;
import com.ixdedor.common.email.SmtpConnectionSecurity;

/**
 * A utility class that gets and sets email preferences.
 */
public abstract class EmailPreferenceManager {
	/**
	 * String keys for retrieving preference information from the {@link Activator} plugin instance.
	 */
	private static final String EMAIL_FORMAT = "email-format";
	/**
	 * Keys without the private modifier are package visible, so other classes in this package can
	 * use them.
	 */
	static final String EMAIL_FROM_NAME = "email-from-name";
	static final String EMAIL_FROM_ADDRESS = "email-from-address";
	static final String SMTP_HOST = "smtp-host";
	static final String SMTP_PORT = "smtp-port";
	private static final String SMTP_CONN_SECURITY = "smtp-conn-security";
	static final String SMTP_AUTH = "smtp-requires-auth";
	static final String SMTP_USER = "smtp-user";
	static final String SMTP_PASS = "smtp-pass";
	/**
	 * This key is not read from the preference store; it names the saved-credential entry passed
	 * to IQPasswordUtil.
	 */
	static final String EMAIL_LOCATION = "email-location";

	/**
	 * Gets the name the email is from.
	 */
	public static String getEmailFromName() {
		return Activator.getDefault().getPreferenceStore().getString(EMAIL_FROM_NAME);
	}
	
	/**
	 * Gets the email address the email is from.
	 */
	public static String getEmailFromAddress() {
		return Activator.getDefault().getPreferenceStore().getString(EMAIL_FROM_ADDRESS);
	}
	
	/**
	 * Gets the SMTP host this application will use.
	 */
	public static String getSmtpHost() {
		return Activator.getDefault().getPreferenceStore().getString(SMTP_HOST);
	}
		
	/**
	 * Gets the email port.
	 */
	public static int getSmtpPort() {
		// When nothing is stored, JFace returns the registered integer default, 0 if none was
		// registered. The preference page shows port 25 for any value of 0 or less.
		return Activator.getDefault().getPreferenceStore().getInt(SMTP_PORT);
	}
	
	/**
	 * Determines if the SMTP host requires authentication.
	 */
	public static boolean isSmtpAuth() {
		return Activator.getDefault().getPreferenceStore().getBoolean(SMTP_AUTH);
	}
	
	/**
	 * Gets the server SMTP authentication username and password.
	 */
	public static String[] getSMTPAuthInformation() {
		// Callers expect a two-element array of username then password, or null. Both getDefault()
		// and the preference page check for length 2 before using it.
		return IQPasswordUtil.getSavedPassword(EMAIL_LOCATION);
	}
	
	/**
	 * Sets the name the email is from.
	 */
	public static void setEmailFromName(String name) {
		// putValue stores the raw string without sending a property change event.
		Activator.getDefault().getPreferenceStore().putValue(EMAIL_FROM_NAME, name);
	}
	
	/**
	 * Sets the email address the email is from.
	 */
	public static void setEmailFromAddress(String email) {
		Activator.getDefault().getPreferenceStore().putValue(EMAIL_FROM_ADDRESS, email);
	}

	/**
	 * Sets the SMTP host this application will use.
	 */
	public static void setSmtpHost(String host) {
		Activator.getDefault().getPreferenceStore().putValue(SMTP_HOST, host);
	}
	
	/**
	 * Sets the email port.
	 */
	public static void setSmtpPort(int port) {
		// The port is stored as text so that getInt can parse it back; setSmtpAuth does the same
		// for getBoolean.
		Activator.getDefault().getPreferenceStore().putValue(SMTP_PORT, Integer.toString(port));
	}
	
	/**
	 * Sets if the SMTP host requires authentication or not.
	 */
	public static void setSmtpAuth(boolean auth) {
		Activator.getDefault().getPreferenceStore().putValue(SMTP_AUTH, Boolean.toString(auth));
	}
	
	/**
	 * Sets the server SMTP authentication username and password.
	 */
	public static void setSMTPAuthInformation(String username, String password) {
		IQPasswordUtil.savePassword(EMAIL_LOCATION, username, password);
	}

	/**
	 * Gets the format of the email.
	 */
	public static EmailFormat getEmailFormat() {
		String tmp = Activator.getDefault().getPreferenceStore().getString(EMAIL_FORMAT);
		return EmailFormat.getEmailFormatFromValue(tmp);
	}
	
	/**
	 * Sets the format of emails.
	 */
	public static void setEmailFormat(EmailFormat format) {
		// format must not be null, because getValue() is called on it directly.
		Activator.getDefault().getPreferenceStore().putValue(EMAIL_FORMAT, format.getValue());
	}
	
	/**
	 * Gets the SMTP connection security configuration.
	 */
	public static SmtpConnectionSecurity getSmtpConnectionSecurity() {
		String tmp = Activator.getDefault().getPreferenceStore().getString(SMTP_CONN_SECURITY);
		return SmtpConnectionSecurity.getConnectionSecuirtyFromValue(tmp);
	}
	
	/**
	 * Sets the SMTP connection security configuration.
	 */
	public static void setSmtpConnectionSecurity(SmtpConnectionSecurity connectionSecurity) {
		// connectionSecurity must not be null, because getValue() is called on it directly.
		Activator.getDefault().getPreferenceStore().putValue(SMTP_CONN_SECURITY, connectionSecurity.getValue());
	}
	
	/**
	 * Verifies all necessary preference settings are set to allow the application to send emails.
	 * <p>
	 * This method returns {@code true} if {@link #getEmailFromAddress()}, {@link #getEmailFromName()},
	 * {@link #getSmtpHost()}, and {@link #getSmtpPort()} have something. If {@link #isSmtpAuth()} returns
	 * {@code true}, {@link #getSMTPAuthInformation()} also must not be {@code null}.
	 * 
	 * @return {@code true} if the application can send emails (with its current configuration)
	 */
	public static boolean isComplete() {
		if (validString(getEmailFromAddress()) && validString(getEmailFromName()) && validString(getSmtpHost()) && validString(String.valueOf(getSmtpPort()))) {
			if (isSmtpAuth()) {
				if (getSMTPAuthInformation() != null) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * A private helper method that verifies the string is not null and not empty.
	 * <p>
	 * It allows for cleaner code in the public {@link #isComplete()} method.
	 * 
	 * @param s the string to be verified
	 * @return {@code true} if the string is neither {@code null} nor {@code ""}
	 */
	private static boolean validString(String s) {
		if (s == null || s.equals("")) {
			return false;
		} else {
			return true;
		}
	}
}
