/*
 * Opens each account preference page through Prefs.onPage, edits one widget reached by reflection,
 * presses OK, and then fetches the customer again from CustomerManager to check the value. One
 * test presses Apply and then edits again, to check that OK saves the later text. The logo test
 * writes a real PNG file, hands its path to the part, and polls until the server returns an http
 * address. The order settings are read back through GalleryConfigManager refresh jobs.
 */
package com.ixdedor.client.tests.publisher.account;

import static com.ixdedor.client.tests.publisher.account.Prefs.field;
import static com.ixdedor.client.tests.publisher.account.Prefs.onPage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.tests.Login;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

/**
 * The account preference pages, saved through IQPreferencesListener; each value comes back
 * when the customer (or gallery config) is loaded again from the server through its manager.
 */
class PreferencePagesTest {

	/**
	 * Page ids are this prefix plus a short suffix such as "contact" or "payout".
	 */
	private static final String PAGES = "com.ixdedor.client.publisher.prefs.";

	@BeforeAll
	static void login() throws Exception {
		Login.as("studio", "studio-pass");
	}

	private static Customer reloaded() {
		// Called after onPage returns, so each assertion reads the customer as the manager gives
		// it after the save; passing true asks the manager to fetch it from the server rather than
		// reuse what it holds.
		return CustomerManager.getInstance().getCustomer(true);
	}

	@Test
	void myAccountShowsThePlanReadOnly() throws Exception {
		// A one-element array, because the lambda cannot assign a local variable but can store
		// into an array slot.
		String[] plan = new String[1];
		onPage(PAGES + "account", false, page -> plan[0] = ((Label) field(page, "plan")).getText());
		assertEquals("Studio Basic", plan[0]);
	}

	@Test
	void contactInformationIsSaved() throws Exception {
		// The page holds an "accountInfo" object, which in turn holds the "phone" Text; field is
		// applied twice to reach it.
		onPage(PAGES + "contact", true, page -> ((Text) field(field(page, "accountInfo"), "phone")).setText("217-555-0199"));
		assertEquals("217-555-0199", reloaded().getPhone());
		// the saved customer keeps the services that give it its catalog
		assertTrue(ServerUtils.doServerGet(MessageFormat.format(UrlProvider.URL_CATALOG, "IXD100")).getResponse().contains("\"id\":10"));
	}

	@Test
	void payoutIsSaved() throws Exception {
		onPage(PAGES + "payout", true, page -> ((Text) field(field(page, "payoutPart"), "checkPayable")).setText("J. Maple"));
		assertEquals("J. Maple", reloaded().getPayoutSettings().getChecksPayableTo());
	}

	@Test
	void myStudioIsSaved() throws Exception {
		onPage(PAGES + "studio", true, page -> ((Text) field(field(page, "part"), "aboutMyStudio")).setText("School and sports since 1999"));
		assertEquals("School and sports since 1999", reloaded().getCustomerData().getAboutMyStudio());
	}

	@Test
	void myStudioApplyKeepsLaterEditsOfTheDialog() throws Exception {
		// Types a first text, presses Apply in the same dialog, then types a second text before
		// onPage presses OK; the reload must show the second text.
		onPage(PAGES + "studio", true, page -> {
			Text about = field(field(page, "part"), "aboutMyStudio");
			about.setText("Applied first");
			for (Button b : Login.controls(about.getShell(), Button.class)) {
				// Button labels may carry the "&" mnemonic marker, so it is removed before the
				// label is compared.
				if ("Apply".equals(b.getText().replace("&", ""))) {
					b.notifyListeners(SWT.Selection, new Event());
				}
			}
			about.setText("Saved with OK");
		});
		assertEquals("Saved with OK", reloaded().getCustomerData().getAboutMyStudio());
	}

	@Test
	void vandoViewSettingsAndLogoAreSaved() throws Exception {
		// A real 250 by 50 PNG on disk, so the page has an actual file to upload as the logo.
		File logo = File.createTempFile("studio-logo", ".png");
		ImageIO.write(new BufferedImage(250, 50, BufferedImage.TYPE_INT_RGB), "png", logo);
		// The current flag is read first and then inverted, so the test changes the stored value
		// whatever the server held before.
		boolean before = reloaded().getPromptForKeyword();
		onPage(PAGES + "vandoView", true, page -> {
			Object part = field(page, "viewPrefsPart");
			Button prompt = field(part, "promptForKeyword");
			prompt.setSelection(!before);
			// SWT's setSelection does not send a Selection event, so the event is sent by hand for
			// the part to notice the change.
			prompt.notifyListeners(SWT.Selection, new Event());
			// what the "..." file dialog hands the part
			Prefs.set(part, "logo", logo.getPath());
		});
		assertEquals(!before, reloaded().getPromptForKeyword());
		// the logo is uploaded after the update, and the server then names its address
		String saved = null;
		// Polls up to 100 times with 100 ms between tries, about 10 seconds in all, until the
		// reloaded logo value starts with "http".
		for (int i = 0; i < 100 && (saved == null || !saved.startsWith("http")); i++) {
			Thread.sleep(100);
			saved = reloaded().getLogo();
		}
		assertTrue(saved.endsWith("/logo.png"), saved);
	}

	@Test
	void vandoOrderSettingsAreSaved() throws Exception {
		onPage(PAGES + "vandoOrder", true, page -> {
			Object part = field(page, "orderPrefsPart");
			// the page asks for a minimum order of at least $1
			((Text) field(part, "minOrderAmount")).setText("1.00");
			((Text) field(part, "orderThankYouMessage")).setText("Thanks from Maple Street!");
		});
		String saved = null;
		// Up to 50 rounds; each round starts a refresh job, waits for its done callback, reads the
		// default gallery config's thank-you message, and sleeps 100 ms before the next round.
		for (int i = 0; i < 50 && !"Thanks from Maple Street!".equals(saved); i++) {
			CountDownLatch loaded = new CountDownLatch(1);
			GalleryConfigManager.getInstance().refresh(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					loaded.countDown();
				}
			});
			// A refresh that never finishes fails here after 30 seconds instead of leaving the
			// test hanging.
			assertTrue(loaded.await(30, TimeUnit.SECONDS));
			GalleryConfig config = GalleryConfigManager.getInstance().getDefaultGalleryConfig();
			saved = config.getOrderThankyouMessage();
			Thread.sleep(100);
		}
		assertEquals("Thanks from Maple Street!", saved);
	}
}
