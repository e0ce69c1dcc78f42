/*
 * Exercises login and account flows against the test server after one login as the studio user. It
 * covers the chosen customer and saved credentials, and that the session's HTTP client sends no
 * credentials to another host's challenge. It also covers the Remember Password checkbox, a wrong
 * password followed by a retry, the terms and client data, a forced registration wizard, and the
 * My Account handler's log message. Dialogs are answered from the test thread by polling the
 * display's shells, while the blocking calls run on other threads.
 */
package com.ixdedor.client.tests.publisher.account;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.common.core.session.CallbackExtensionLoader;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.core.ui.auth.IQPasswordUtil;
import com.ixdedor.client.publisher.AccountSettings;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.commands.LaunchMyAccountHandler;
import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.client.publisher.utils.IQCustomerSelectionCallback;
import com.ixdedor.client.publisher.utils.RegistrationManager;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.tests.Login;
import com.sun.net.httpserver.HttpServer;

/** Login, the post-login flow, the registration wizard and the account page. */
class AccountTest {

	@BeforeAll
	static void login() throws Exception {
		Login.as("studio", "studio-pass");
	}

	/** Waits for a dialog of the given class, answers it on the UI thread and returns. */
	private static void answer(String dialog, Consumer<Shell> action) throws InterruptedException {
		// Polls up to 300 times with 100 ms sleeps, about 30 seconds, before failing.
		for (int i = 0; i < 300; i++) {
			// A one-element array because the lambda can't assign a local; it also keeps a second
			// matching shell from being answered in the same pass.
			boolean[] done = new boolean[1];
			Display.getDefault().syncExec(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					// Shells are matched by the simple class name of their data object, which for
					// JFace windows is the window itself; hidden shells are skipped.
					if (!done[0] && shell.isVisible() && shell.getData() != null && shell.getData().getClass().getSimpleName().equals(dialog)) {
						done[0] = true;
						action.accept(shell);
					}
				}
			});
			if (done[0]) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(dialog + " did not open");
	}

	private static void press(Shell shell, String label) {
		for (Button b : Login.controls(shell, Button.class)) {
			if (label.equals(b.getText())) {
				// A check box is toggled by hand, because notifying Selection alone doesn't change
				// its state, so pressing Remember Password flips whatever it was.
				if ((b.getStyle() & SWT.CHECK) != 0) {
					b.setSelection(!b.getSelection());
				}
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static Consumer<Shell> login(String password, String... alsoPress) {
		return shell -> {
			for (Text t : Login.controls(shell, Text.class)) {
				// Only password-style fields are filled; the user name field keeps what the dialog
				// shows.
				if ((t.getStyle() & SWT.PASSWORD) != 0) {
					t.setText(password);
				}
			}
			for (String label : alsoPress) {
				press(shell, label);
			}
			press(shell, "Login");
		};
	}

	private static String savedPassword() {
		// Element 1 of the saved pair is compared with the password, read under the customer URL
		// for the studio user.
		return IQPasswordUtil.getSavedPassword(MessageFormat.format(UrlProvider.URL_CUSTOMER, "studio"))[1];
	}

	@Test
	void loginPicksTheStudiosCustomerAndRemembersUserAndPassword() {
		assertEquals("IXD100", CustomerManager.getInstance().getCustID());
		assertEquals("studio", AccountSettings.getInstance().getLastUser());
		assertEquals("studio-pass", savedPassword());
	}

	@Test
	void theSessionsCredentialsAnswerOnlyTheServersChallenges() throws Exception {
		List<String> sent = new ArrayList<>();
		// Port 0 picks a free port; the handler records each Authorization header and always
		// answers 401 with a Basic challenge.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			sent.add(exchange.getRequestHeaders().getFirst("Authorization"));
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"iq\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		other.start();
		try (CloseableHttpResponse response = IQSessionManager.getInstance().getHttpClient()
				.execute(new HttpGet("http://127.0.0.1:" + other.getAddress().getPort() + "/"))) {
			assertEquals(401, response.getStatusLine().getStatusCode());
		} finally {
			other.stop(0);
		}
		// Every recorded header must be null, meaning the session's credentials went to no other
		// host.
		assertFalse(sent.stream().anyMatch(Objects::nonNull), sent.toString());
	}

	@Test
	void passwordIsForgottenWhenRememberPasswordIsCleared() throws Exception {
		IQCustomerSelectionCallback callback = new IQCustomerSelectionCallback();
		// retry blocks until the login dialog is answered, so it runs off the test thread while
		// answer drives the dialog.
		CompletableFuture<Boolean> retry = CompletableFuture.supplyAsync(callback::retry);
		answer("CustomerAccountLoginDialog", login("studio-pass", "Remember Password"));
		assertTrue(retry.get(60, TimeUnit.SECONDS));
		callback.success();
		// Toggling the checkbox turned remembering off, so after success the saved password is
		// cleared; the next line saves it again for the other tests.
		assertEquals("", savedPassword());
		IQPasswordUtil.savePassword(MessageFormat.format(UrlProvider.URL_CUSTOMER, "studio"), "studio", "studio-pass");
	}

	@Test
	void aWrongPasswordIsRefusedAndTheLoginDialogAsksAgain() throws Exception {
		IQCustomerSelectionCallback callback = (IQCustomerSelectionCallback) CallbackExtensionLoader.getCallback();
		CompletableFuture<Boolean> retry = CompletableFuture.supplyAsync(callback::retry);
		answer("CustomerAccountLoginDialog", login("wrong-pass"));
		// the server answers 401, and the dialog opens again: the right password lets the session go on
		answer("CustomerAccountLoginDialog", login("studio-pass"));
		assertTrue(retry.get(60, TimeUnit.SECONDS));
		// The callback keeps the password of the accepted attempt, not the refused one.
		assertEquals("studio-pass", callback.getPassword());
		assertEquals("IXD100", CustomerManager.getInstance().getCustID());
	}

	@Test
	void clientDataIsSentAndTheTermsStayAccepted() throws Exception {
		// Both calls run on the display thread; checked exceptions are wrapped so the lambda can
		// return the boolean.
		assertTrue(sync(() -> {
			try {
				RegistrationManager.handleTerms(false);
				return RegistrationManager.loadCustomerInitData();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		String terms = ServerUtils.doServerGet(MessageFormat.format(UrlProvider.URL_CUSTOMER_TERMS, "IXD100")).getResponse();
		// Spaces are stripped before matching, so either JSON spacing passes.
		assertTrue(terms.replace(" ", "").contains("\"terms-accepted\":true"), terms);
	}

	@Test
	void forcedRegistrationWizardFinishesOnceAndClearsTheFlag() throws Exception {
		com.ixdedor.client.application.Activator.getDefault().getPreferenceStore().setValue("register", true);
		// registerCustomer blocks on the wizard inside sync, so it starts asynchronously while
		// this thread presses Finish.
		CompletableFuture<Boolean> registered = CompletableFuture.supplyAsync(() -> sync(() -> {
			try {
				return RegistrationManager.registerCustomer();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		answer("FormWizardDialog", shell -> press(shell, "&Finish"));
		assertTrue(registered.get(60, TimeUnit.SECONDS));
		assertTrue(IQPrefManager.getInstance("IXD100").isRegistered());
		assertFalse(com.ixdedor.client.application.Activator.getDefault().getPreferenceStore().getBoolean("register"));
	}

	@Test
	void myAccountPageWithoutABrowserIsReported() {
		List<String> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		// Removed in finally so the listener collects no messages from later tests.
		Activator.getDefault().getLog().addLogListener(listener);
		try {
			sync(() -> {
				new LaunchMyAccountHandler().execute();
				return null;
			});
		} finally {
			Activator.getDefault().getLog().removeLogListener(listener);
		}
		// Exactly one message is expected, naming the account page address.
		assertEquals(List.of("Unable to launch browser for http://www.photo-vendor.example/iq/account"), logged);
	}
}
