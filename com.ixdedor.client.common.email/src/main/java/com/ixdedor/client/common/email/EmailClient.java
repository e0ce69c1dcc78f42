package com.ixdedor.client.common.email;

import com.ixdedor.client.common.email.prefs.EmailPreferenceManager;
import com.ixdedor.common.email.EmailFormat;
import com.ixdedor.common.email.SmtpConnectionSecurity;

/**
 * Extends the email client from the {@link com.ixdedor.common.email.EmailClient} with preference management.
 */
public class EmailClient extends com.ixdedor.common.email.EmailClient {

	/**
	 * Creates an email client with the given configuration.
	 * 
	 * @param emailFormat the format for sending the email
	 * @param fromName the name that mail should be from
	 * @param fromEmail the email account senting the mail (usually {@code fromName@--domain.tld--})
	 * @param host SMTP host
	 * @param port SMTP port for email
	 * @param connectionSecurity SMTP connection security measures
	 * @param requiresAuth if a username or password is required by SMTP
	 * @param user the username for SMTP
	 * @param pass the password for SMTP
	 */
	protected EmailClient(EmailFormat emailFormat, String fromName, String fromEmail, String host, int port, SmtpConnectionSecurity connectionSecurity, boolean requiresAuth, String user, String pass) {
		// The fourth argument of the parent constructor is always passed as null; this subclass
		// takes no value for it.
		super(emailFormat, fromName, fromEmail, null, host, port, connectionSecurity, requiresAuth, user, pass);
	}

	/** The default email client determined by preference settings. */
	private static EmailClient client = null; 

	/**
	 * Gets the default instance of the email client (configured by preference settings).
	 * <p>
	 * This method will only return {@code null} if {@link EmailPreferenceManager#getSmtpHost()}
	 * returns an empty string (i.e. no email client configured in preferences).
	 * 
	 * @return the default configured instance of the email client
	 */
	public static EmailClient getDefault() {
		// The client is built once and cached, so preference changes take effect only after
		// resetDefault(). While no host is set nothing is cached, and each call reads the
		// preferences again.
		if (client == null) {
			if (!"".equals(EmailPreferenceManager.getSmtpHost())) {
				boolean requiresAuth = EmailPreferenceManager.isSmtpAuth();

				// if we're not going to use authentication, leave both
				// username and password null.
				String username = null;
				String password = null;

				if (requiresAuth) {
					String[] auth = EmailPreferenceManager.getSMTPAuthInformation();
					// Credentials are used only when exactly two entries come back, username then
					// password. Otherwise authentication is still requested, with a null username
					// and password.
					if (auth != null && auth.length == 2) {
						username = auth[0];
						password = auth[1];
					}
				}
				client = new EmailClient(EmailPreferenceManager.getEmailFormat(), 
						EmailPreferenceManager.getEmailFromName(), 
						EmailPreferenceManager.getEmailFromAddress(), 
						EmailPreferenceManager.getSmtpHost(), 
						EmailPreferenceManager.getSmtpPort(), 
						EmailPreferenceManager.getSmtpConnectionSecurity(),
						requiresAuth, username, password);
			}
		}
		return client;
	}
	
	/** Resets (and initializes) the default email client. */
	public static EmailClient resetDefault() {
		// Clearing the cache first makes getDefault() rebuild the client from the current
		// preferences.
		client = null;
		return getDefault();
	}
}
