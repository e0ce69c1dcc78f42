package com.ixdedor.client.tests.publisher.account;

import static com.ixdedor.client.tests.publisher.account.Prefs.field;
import static com.ixdedor.client.tests.publisher.account.Prefs.onPage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.common.email.prefs.EmailPreferenceManager;
import com.ixdedor.client.tests.Login;

/** The email server page stores the SMTP settings, and an incomplete page stores nothing and offers no OK. */
class EmailServerPageTest {

	private static final String PAGE = "com.ixdedor.client.common.email.prefs.EmailServerPreferencePage";

	@BeforeAll
	static void login() throws Exception {
		Login.as("studio", "studio-pass");
	}

	private static void fill(Object page, String host, String port) {
		((Text) field(page, "tbFromName")).setText("Maple Street Photography");
		((Text) field(page, "tbFromEmail")).setText("jo@maple.example");
		((Text) field(page, "tbSMTPHost")).setText(host);
		((Text) field(page, "tbSMTPPort")).setText(port);
	}

	@Test
	void smtpSettingsAreSavedAndAnIncompletePageKeepsThem() throws Exception {
		onPage(PAGE, true, page -> fill(page, "127.0.0.1", "2525"));
		assertEquals("127.0.0.1", EmailPreferenceManager.getSmtpHost());
		assertEquals(2525, EmailPreferenceManager.getSmtpPort());
		assertEquals("jo@maple.example", EmailPreferenceManager.getEmailFromAddress());
		// a page with an empty port is refused (OK disabled) and the saved settings stay
		onPage(PAGE, false, page -> fill(page, "mail.other.net", ""));
		assertEquals("127.0.0.1", EmailPreferenceManager.getSmtpHost());
		assertEquals(2525, EmailPreferenceManager.getSmtpPort());
		// Restore Defaults empties the fields, which the page can't save, so it no longer offers OK
		String[] restored = new String[2];
		onPage(PAGE, false, page -> {
			for (Button b : Login.controls(((PreferencePage) page).getShell(), Button.class)) {
				if (b.getText().replace("&", "").equals("Restore Defaults")) {
					b.notifyListeners(SWT.Selection, new Event());
				}
			}
			restored[0] = ((Text) field(page, "tbSMTPHost")).getText();
			restored[1] = String.valueOf(((PreferencePage) page).isValid());
		});
		assertEquals("", restored[0]);
		assertEquals("false", restored[1]);
		assertEquals("127.0.0.1", EmailPreferenceManager.getSmtpHost());
	}
}
