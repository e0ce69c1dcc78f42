/*
 * Runs the gallery jobs and managers against the test server after one login as the studio user.
 * It covers listing and status filtering, saving and reverting a local draft, publishing with an
 * image and a discount once the plan is paid, updating and purging, and a failed activation on the
 * unpaid plan. It also covers archiving, expiring, applying settings dialogs to several galleries,
 * and emailing guests and subjects through a local SMTP server. run schedules and joins each job
 * and returns its result status. waitFor polls until the managers have loaded server data.
 */
package com.ixdedor.client.tests.publisher.gallery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.ixdedor.client.tests.UI.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixdedor.client.common.email.EmailClient;
import com.ixdedor.client.common.email.prefs.EmailPreferenceManager;
import com.ixdedor.client.publisher.exception.PublishException;
import com.ixdedor.client.publisher.jobs.GalleryExpireJob;
import com.ixdedor.client.publisher.jobs.GalleryGuestsLoadEmails;
import com.ixdedor.client.publisher.jobs.GalleryImageLoadJob;
import com.ixdedor.client.publisher.jobs.GalleryGuestsSendEmails;
import com.ixdedor.client.publisher.jobs.GalleryPublishJob;
import com.ixdedor.client.publisher.jobs.GalleryUpdateJob;
import com.ixdedor.client.publisher.jobs.GalleryUpdateStatusJob;
import com.ixdedor.client.publisher.ui.GalleryTableFilter;
import com.ixdedor.client.publisher.ui.dialogs.AbstractApplyDialog;
import com.ixdedor.client.publisher.ui.dialogs.ApplyCustomDataDialog;
import com.ixdedor.client.publisher.ui.dialogs.ApplyGalleryConfigDialog;
import com.ixdedor.client.publisher.ui.dialogs.ApplyMarketingCampaignDialog;
import com.ixdedor.client.publisher.ui.dialogs.ApplyPriceSheetDialog;
import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.client.publisher.utils.server.MarketingCampaignManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.Server;
import com.ixdedor.client.tests.UI;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.publisher.common.core.GalleryGroup;
import com.ixdedor.publisher.common.core.IGalleryReference;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.SubjectGallery;
import com.ixdedor.publisher.common.core.data.pricesheet.Discount;
import com.ixdedor.publisher.common.core.data.pricesheet.support.DiscountType;

/** The Jobs view's jobs, through the manager and the jobs the view and the gallery editor call. */
class GalleryJobsTest {

	@BeforeAll
	static void login() throws Exception {
		Login.as("studio", "studio-pass");
	}

	@Test
	void listsTheCustomersGalleriesAfterTheStart() throws Exception {
		GalleryManager manager = GalleryManager.getInstance();
		// Galleries load in the background after login, so the test waits until gallery 202 is
		// known.
		waitFor(() -> manager.getGalleryById(202) != null);
		IGalleryReference football = manager.getGalleryById(200);
		assertEquals("Lincoln High Football", football.getTitle());
		assertEquals(100, football.getPriceSheetID());
		GalleryTableFilter filter = new GalleryTableFilter();
		// A fresh filter accepts gallery 200; hiding ACTIVE then rejects it while gallery 201
		// still passes.
		assertTrue(filter.select(null, null, football));
		filter.setStatusFilter(GalleryStatus.ACTIVE, false);
		assertFalse(filter.select(null, null, football));
		assertTrue(filter.select(null, null, manager.getGalleryById(201)));
	}

	@Test
	void savesADraftLocallyAndRevertsIt() throws Exception {
		OfflineGalleryReference draft = new OfflineGalleryReference(gallery("Saved Draft"));
		GalleryManager.getInstance().createOfflineGallery(draft, false);
		int id = draft.getID();
		// A locally saved draft gets a negative ID, and its file in the local galleries folder is
		// named from that ID, which the blocked case below relies on.
		assertTrue(id < 0);
		assertEquals("Saved Draft", GalleryManager.getInstance().loadOfflineGallery(id).getTitle());
		GalleryManager.getInstance().revertChanges(List.of(draft));
		assertNull(GalleryManager.getInstance().loadOfflineGallery(id));
		// a draft file that can't be written is reported to the caller, not taken for saved
		File blocked = new File(GalleryManager.getLocalGalleriesFolder(), id + ".json");
		// A directory where the draft's JSON file should go makes the write fail, and
		// createOfflineGallery must raise UncheckedIOException.
		assertTrue(blocked.mkdir());
		assertThrows(UncheckedIOException.class, () -> GalleryManager.getInstance().createOfflineGallery(draft, false));
		assertTrue(blocked.delete());
	}

	@Test
	void publishesANewJobWithImagesAndDiscountCodesOnceThePlanIsPaidThenUpdatesAndRemovesIt() throws Exception {
		StandardGallery gallery = gallery("Fall Festival");
		gallery.setPriceSheetHandle(new ItemHandle("customer/IXD100/pricesheet/100"));
		File image = Files.createTempFile("festival", ".jpg").toFile();
		// A blank 64x48 JPEG gives the gallery one real image to upload and later preview.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", image);
		GalleryGroup group = new GalleryGroup();
		group.setName("Booths");
		group.getImages().add(image.getAbsolutePath());
		gallery.getGroups().add(group);
		Discount discount = new Discount();
		discount.setCode("FALL10");
		discount.setType(DiscountType.PERCENT);
		discount.setAmount(10);
		gallery.getDiscounts().add(discount);

		OfflineGalleryReference draft = new OfflineGalleryReference(gallery);
		GalleryManager.getInstance().createOfflineGallery(draft, false);
		int draftID = draft.getID();
		// On the unpaid plan, publishing fails with the plan message and the draft stays saved
		// under draftID.
		IStatus unpaid = run(new GalleryPublishJob(draft, GalleryStatus.ACTIVE, false));
		assertEquals("Publish Failed. Please check your plan expiration and try again.", unpaid.getMessage());

		Server.get().setPaid("IXD100", true);
		try {
			// getCustomer(true) fetches the customer again so the client sees the paid plan; the
			// draft is reloaded from disk before the second publish.
			CustomerManager.getInstance().getCustomer(true);
			draft = GalleryManager.getInstance().loadOfflineGallery(draftID);
			IStatus paid = run(new GalleryPublishJob(draft, GalleryStatus.ACTIVE, false));
			assertTrue(paid.isOK(), paid.toString());
			// After publishing, the draft's gallery carries the ID used to load the online copy.
			StandardGallery online = GalleryManager.getInstance().loadOnlineGallery(draft.getGallery().getID());
			assertEquals(GalleryStatus.ACTIVE, online.getStatus());
			assertEquals(List.of("Booths"), online.getGroups().stream().map(GalleryGroup::getName).collect(Collectors.toList()));
			assertEquals(1, online.getImageCount());
			assertEquals("FALL10", online.getDiscounts().get(0).getCode());
			// Asks for a 32-pixel preview of the uploaded image; the descriptor's data at 100%
			// zoom must be 32 wide.
			GalleryImageLoadJob preview = new GalleryImageLoadJob(online.getID(), image.getName(), 32, false, false, null);
			run(preview);
			assertEquals(32, preview.getImageDescriptor().getImageData(100).width);

			online.setTitle("Fall Festival 2026");
			// The online gallery is edited through a draft copy marked DRAFT_ACTIVE, which
			// GalleryUpdateJob publishes as ACTIVE with the image count unchanged.
			online.setStatus(GalleryStatus.DRAFT_ACTIVE);
			OfflineGalleryReference edited = new OfflineGalleryReference(online);
			GalleryManager.getInstance().createOfflineGallery(edited, false);
			assertTrue(run(new GalleryUpdateJob(edited, GalleryStatus.ACTIVE, false)).isOK());
			assertEquals("Fall Festival 2026", GalleryManager.getInstance().loadOnlineGallery(online.getID()).getTitle());
			assertEquals(1, GalleryManager.getInstance().loadOnlineGallery(online.getID()).getImageCount());

			assertTrue(run(new GalleryUpdateStatusJob(List.of(edited), GalleryStatus.PURGED)).isOK());
			assertEquals(GalleryStatus.PURGED, GalleryManager.getInstance().loadOnlineGallery(online.getID()).getStatus());
		} finally {
			// Restores the unpaid plan and refreshes the customer so later tests see the unpaid
			// state.
			Server.get().setPaid("IXD100", false);
			CustomerManager.getInstance().getCustomer(true);
		}
	}

	@Test
	void activatingOnTheUnpaidPlanEndsInTheCreditsError() throws Exception {
		IStatus status = run(new GalleryUpdateStatusJob(List.of(online(201)), GalleryStatus.ACTIVE));
		assertInstanceOf(PublishException.class, status.getException());
		// The exception's status code must be -1 and the gallery must remain PENDING, so the
		// failed activation changes nothing.
		assertEquals(-1, ((PublishException) status.getException()).getStatusCode());
		assertEquals(GalleryStatus.PENDING, GalleryManager.getInstance().loadOnlineGallery(201).getStatus());
	}

	@Test
	void archivesAJob() throws Exception {
		assertTrue(run(new GalleryUpdateStatusJob(List.of(online(201)), GalleryStatus.ARCHIVED)).isOK());
		assertEquals(GalleryStatus.ARCHIVED, GalleryManager.getInstance().loadOnlineGallery(201).getStatus());
		// Puts gallery 201 back to PENDING, the state the unpaid activation test expects.
		assertTrue(run(new GalleryUpdateStatusJob(List.of(online(201)), GalleryStatus.PENDING)).isOK());
	}

	@Test
	void expiresAJobAndChangesItsExpiration() throws Exception {
		// Without a date the gallery's expiration falls before now; with a date two months ahead
		// it falls after now.
		run(new GalleryExpireJob(List.of(online(200))));
		assertTrue(GalleryManager.getInstance().loadOnlineGallery(200).getExpirationDate().before(new Date()));
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MONTH, 2);
		run(new GalleryExpireJob(List.of(online(200)), later.getTime()));
		assertTrue(GalleryManager.getInstance().loadOnlineGallery(200).getExpirationDate().after(new Date()));
	}

	@Test
	void appliesAPriceSheetCustomDataVandoSettingAndCampaignToSeveralJobsLeavingDraftsOut() throws Exception {
		// The dialogs need price sheet 100, custom data specs, gallery configs and campaigns
		// loaded from the server first.
		waitFor(() -> PriceSheetManager.getInstance().getPriceSheetReference(100) != null && !CustomDataSpecManager.getInstance().getSpecs().isEmpty()
				&& !GalleryConfigManager.getInstance().getConfigs().isEmpty() && !MarketingCampaignManager.getInstance().getCampaigns().isEmpty());
		OfflineGalleryReference draft = new OfflineGalleryReference(gallery("Unsent Draft"));
		GalleryManager.getInstance().createOfflineGallery(draft, false);
		// The selection mixes a local draft with galleries 201 and 202; only the online ones are
		// checked, and the draft is removed at the end.
		List<IGalleryReference> selected = List.of(draft, online(201), online(202));
		Shell shell = UI.window().getShell();
		apply(UI.sync(() -> new ApplyPriceSheetDialog(shell, PriceSheetManager.getInstance().getPriceSheetReference(100), selected, false)));
		apply(UI.sync(() -> new ApplyCustomDataDialog(shell, CustomDataSpecManager.getInstance().getSpec(310), selected)));
		apply(UI.sync(() -> new ApplyGalleryConfigDialog(shell, GalleryConfigManager.getInstance().getConfigs().get(0), selected)));
		apply(UI.sync(() -> new ApplyMarketingCampaignDialog(shell, MarketingCampaignManager.getInstance().getCampaigns().get(0), selected)));
		for (int id : new int[] {201, 202}) {
			// Waits until the campaign handle from the last dialog appears, then checks the other
			// handles as well.
			waitFor(() -> handle(id) != null && handle(id).getMarketingCampaignHandle() != null);
			StandardGallery gallery = handle(id);
			assertEquals("100", gallery.getPriceSheetHandle().getIdentifier());
			assertEquals("310", gallery.getCustomDataSpecHandle().getIdentifier());
			assertEquals("300", gallery.getGalleryConfigHandle().getIdentifier());
			assertEquals(Integer.toString(MarketingCampaignManager.getInstance().getCampaigns().get(0).getID()),
					gallery.getMarketingCampaignHandle().getIdentifier());
		}
		GalleryManager.getInstance().removeGallery(draft);
	}

	private static void apply(AbstractApplyDialog dialog) {
		UI.sync(() -> {
			// A non-blocking open lets Apply be pressed inside the same UI call instead of waiting
			// for the dialog to close.
			dialog.setBlockOnOpen(false);
			dialog.open();
			for (Button button : Login.controls(dialog.getShell(), Button.class)) {
				if ("Apply".equals(button.getText())) {
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
			return null;
		});
	}

	private static StandardGallery handle(int id) {
		try {
			// Load failures become null, so waitFor keeps polling instead of failing the test.
			return GalleryManager.getInstance().loadOnlineGallery(id);
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	void emailsTheGuestsAndTheSubjectsThroughTheSmtpServerOfThePreferences() throws Exception {
		// The port is random from 20000 to 39999, since Math.random times 20000 truncates to 0
		// through 19999.
		GreenMail mail = new GreenMail(new ServerSetup(20000 + (int) (Math.random() * 20000), "127.0.0.1", "smtp"));
		mail.start();
		try {
			EmailPreferenceManager.setSmtpHost("127.0.0.1");
			EmailPreferenceManager.setSmtpPort(mail.getSmtp().getPort());
			EmailPreferenceManager.setEmailFromName("Studio");
			EmailPreferenceManager.setEmailFromAddress("studio@example.com");
			// Called after the SMTP preferences are written and before any send below.
			EmailClient.resetDefault();

			GalleryGuestsLoadEmails guests = new GalleryGuestsLoadEmails(200);
			run(guests);
			// Gallery 200 must have three guest addresses, each of which is mailed once below.
			assertEquals(3, guests.getGuestEmails().size());
			GalleryGuestsSendEmails send = new GalleryGuestsSendEmails(online(200), guests.getGuestEmails().toArray(new String[0]),
					"New photos", "See them online", false);
			assertTrue(run(send).isOK());
			assertEquals(3, send.getSentEmailCount());

			SubjectGallery portraits = (SubjectGallery) GalleryManager.getInstance().loadOnlineGallery(202);
			assertEquals(1, portraits.getSubjects().size());
			GalleryGuestsSendEmails subjects = new GalleryGuestsSendEmails(online(202), new String[0], "Your portraits",
					"Code ~subject-code~", true);
			assertTrue(run(subjects).isOK());
			assertEquals(1, subjects.getSentEmailCount());
			// Waits up to 5 seconds for four messages, three to guests and then one to the
			// subject, so the subject mail is at index 3.
			assertTrue(mail.waitForIncomingEmail(5000, 4));
			assertEquals("ann.baker@example.com", mail.getReceivedMessages()[3].getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[3]).contains("Code S-231"));
		} finally {
			mail.stop();
		}
	}

	private static StandardGallery gallery(String title) {
		// A new gallery with only a title set, used as the content of local drafts.
		StandardGallery gallery = new StandardGallery();
		gallery.setTitle(title);
		return gallery;
	}

	private static IGalleryReference online(int id) throws Exception {
		GalleryManager manager = GalleryManager.getInstance();
		// Waits until the online list holds the gallery, then returns the reference from that
		// list.
		waitFor(() -> manager.getOnlineGalleries().stream().anyMatch(g -> g.getID() == id));
		IGalleryReference ref = manager.getOnlineGalleries().stream().filter(g -> g.getID() == id).findFirst().get();
		assertNotNull(ref);
		return ref;
	}

	private static IStatus run(Job job) throws InterruptedException {
		// join returns once the job has finished, so getResult holds its final status.
		job.schedule();
		job.join();
		return job.getResult();
	}

}
