/*
 * Runs through the Albums view with the albums the server holds for IXD100, in the order given by
 * @Order, because the tests share that server state. The first two tests read and use the two
 * seeded albums. The third publishes a new album with AlbumPublishJob, checks the stored JSON and
 * the uploaded image sizes, then publishes it again with a password. The last removes one seeded
 * album through the view's dialogs. Table reads go through sync and poll, because the view may
 * refill its table after a change.
 */
package com.ixdedor.client.tests.publisher.album;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.Form;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.jobs.AlbumPublishJob;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.views.AlbumsView;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.Server;
import com.ixdedor.client.tests.publisher.ViewSteps;
import com.ixdedor.common.core.data.album.Album;
import com.ixdedor.common.core.data.album.AlbumPage;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageInfo;

/** Albums on the two seeded albums of IXD100, in the Albums view and through its jobs. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AlbumsTest {

	/**
	 * The Albums view's widget, set in BeforeAll; table() and the Remove button are looked up
	 * inside it.
	 */
	private static Composite view;

	/** The parts shown before, shown again afterwards. */
	private static List<MPart> shown;

	@BeforeAll
	static void openAlbumsView() throws Exception {
		IWorkbenchWindow window = Login.as("studio", "studio-pass");
		shown = ViewSteps.shownParts(window);
		view = sync(() -> (Composite) window.getService(EPartService.class).showPart(AlbumsView.ID, PartState.VISIBLE).getWidget());
	}

	@AfterAll
	static void closeView() throws Exception {
		// Logs in again only to obtain the window that restore needs.
		ViewSteps.restore(Login.as("studio", "studio-pass"), AlbumsView.ID, shown);
	}

	@Test
	@Order(1)
	void listsTheAlbumsOfTheCustomer() throws Exception {
		// Polls, because the table may still be empty when the view first shows.
		List<String> titles = waitForTitles(t -> t.size() == 2);
		assertTrue(titles.contains("Smith Wedding") && titles.contains("Jones Family Reunion"), titles.toString());
		// The form title carries the album count in parentheses.
		assertEquals("Album Viewer (2)", sync(() -> Login.controls(view, Form.class).get(0).getText()));
	}

	@Test
	@Order(2)
	void copiesTheLinkOfTheSelectedAlbum() throws Exception {
		select("Smith Wedding");
		String link = sync(() -> {
			// The menu action runs in the same UI call, so the clipboard is read right after it
			// has written the link.
			for (MenuItem item : table().getMenu().getItems()) {
				if (item.getText().equals("Copy Link To Online Album")) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			return (String) new Clipboard(Display.getCurrent()).getContents(TextTransfer.getInstance());
		});
		// The copied link ends with a newline.
		assertEquals("http://127.0.0.1:" + Server.get().getPort() + "/viewer/album.html?id=IXD100&albumid=smithwedding\n", link);
	}

	@Test
	@Order(3)
	void publishesAndEditsAnAlbumWithResizedAndSplitPages() throws Exception {
		File dir = Files.createTempDirectory("album").toFile();
		Album album = new Album();
		album.setTitle("Garden Party");
		album.setKeyword("GARDEN");
		// Each spec is "name:width:height"; each image is written as a black JPEG of that size.
		for (String spec : new String[] {"a.jpg:1400:1000", "b.jpg:2400:800", "c.jpg:1000:1400"}) {
			String[] s = spec.split(":");
			File f = new File(dir, s[0]);
			Files.write(f.toPath(), IQImage.GetBlackImage(Integer.parseInt(s[1]), Integer.parseInt(s[2])));
			AlbumPage page = new AlbumPage(f.getPath());
			// Only b.jpg is split, so three files give four pages: a is page 1, the two halves of
			// b are pages 2 and 3, and c is page 4.
			page.setSplit(s[0].equals("b.jpg"));
			album.getAlbumPages().add(page);
		}
		AlbumPublishJob job = new AlbumPublishJob(album, true);
		job.schedule();
		job.join();
		assertEquals(IStatus.OK, job.getResult().getSeverity(), job.getResult().getMessage());

		JsonNode stored = storedAlbum(album.getFolder());
		assertTrue(stored.path("active").asBoolean());
		assertEquals(4, stored.path("albumPages").size());
		// Pages are renamed to a five-digit sequence number, so the fourth page is stored as
		// 00004.jpg.
		assertEquals("00004.jpg", stored.path("albumPages").get(3).path("image").asText());
		for (int page = 1; page <= 4; page++) {
			ImageInfo large = uploaded(album.getFolder(), "large", page);
			ImageInfo small = uploaded(album.getFolder(), "small", page);
			// Every small image has a longest side of 390; the large size of 700 is checked only
			// for pages 1 and 4, the pages not made by the split.
			assertEquals(390, Math.max(small.getWidth(), small.getHeight()), "small " + page);
			if (page == 1 || page == 4) {
				assertEquals(700, Math.max(large.getWidth(), large.getHeight()), "large " + page);
			}
		}
		// the two halves of the split panorama
		assertEquals(uploaded(album.getFolder(), "large", 2).getWidth(), uploaded(album.getFolder(), "large", 3).getWidth());

		// The second publish passes false and adds a password; the stored album must keep the
		// password and stay active.
		album.setPassword("roses");
		job = new AlbumPublishJob(album, false);
		job.schedule();
		job.join();
		assertEquals(IStatus.OK, job.getResult().getSeverity(), job.getResult().getMessage());
		assertEquals("roses", storedAlbum(album.getFolder()).path("password").asText());
		assertTrue(storedAlbum(album.getFolder()).path("active").asBoolean());
	}

	@Test
	@Order(4)
	void removesTheSelectedAlbumAfterConfirmation() throws Exception {
		waitForTitles(t -> t.contains("Jones Family Reunion"));
		select("Jones Family Reunion");
		// Remove is pressed later on the UI thread, so the confirmation dialog it opens can block
		// there while this thread answers it.
		Display.getDefault().asyncExec(() -> ViewSteps.press(view, "Remove"));
		ViewSteps.answer("Confirm Remove", "Yes");
		ViewSteps.answer("Remove Complete", "OK");
		List<String> titles = waitForTitles(t -> !t.contains("Jones Family Reunion"));
		assertTrue(titles.contains("Smith Wedding"));
		// storedAlbum returns a missing node when no album has the folder, so this shows the
		// folder is gone from the server's list.
		assertTrue(storedAlbum("jonesreunion").isMissingNode());
	}

	// ------------------------------------------------------------------------

	private static Table table() {
		return Login.controls(view, Table.class).get(0);
	}

	/**
	 * Reads column 1 of every row on the UI thread, up to 300 times at 100 ms intervals, about 30
	 * seconds; returns as soon as the predicate accepts the titles, or fails with the last titles
	 * read.
	 */
	private static List<String> waitForTitles(java.util.function.Predicate<List<String>> done) throws InterruptedException {
		List<String> titles = null;
		for (int i = 0; i < 300; i++) {
			titles = sync(() -> {
				List<String> t = new ArrayList<>();
				for (int r = 0; r < table().getItemCount(); r++) {
					t.add(table().getItem(r).getText(1));
				}
				return t;
			});
			if (done.test(titles)) {
				return titles;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("album table: " + titles);
	}

	private static void select(String title) {
		// setSelection sends no event, so a Selection event naming the row is sent as a click
		// would; if two rows share a title, each is selected in turn and the last one stays
		// selected.
		sync(() -> {
			Table table = table();
			for (int r = 0; r < table.getItemCount(); r++) {
				if (table.getItem(r).getText(1).equals(title)) {
					table.setSelection(r);
					Event e = new Event();
					e.item = table.getItem(r);
					table.notifyListeners(SWT.Selection, e);
				}
			}
			return null;
		});
	}

	/**
	 * Fetches the album list JSON for IXD100 and returns the entry whose folder matches; it
	 * returns a missing node instead of null, so callers can chain path on the result.
	 */
	private static JsonNode storedAlbum(String folder) throws Exception {
		String json = ServerUtils.doServerGet(MessageFormat.format(UrlProvider.URL_ALBUM_LIST, "IXD100")).getResponse();
		for (JsonNode a : new ObjectMapper().readTree(json)) {
			if (a.path("folder").asText().equals(folder)) {
				return a;
			}
		}
		return new ObjectMapper().missingNode();
	}

	/**
	 * The page number is padded to five digits, so page 3 of size "small" is read from
	 * small/00003.jpg; the image is downloaded and only its dimensions are returned.
	 */
	private static ImageInfo uploaded(String folder, String size, int page) throws Exception {
		URL url = new URL("http://127.0.0.1:" + Server.get().getPort() + "/files/album/IXD100/" + folder + "/" + size + "/"
				+ String.format("%05d", page) + ".jpg");
		return IQImage.getImageInfo(IQImage.getRemoteImageAsByteArray(url));
	}
}
