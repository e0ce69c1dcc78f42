/*
 * Tests the Vando Settings page of the Assets view, mostly through GalleryConfigManager instead of
 * the settings dialog. Configs are built in code and saved with save. That helper runs the same
 * publish job, waits for the job's status, and then waits for the reloaded list. Watermark and
 * wallpaper images are written locally as PNG files, so their uploads can be checked against the
 * URLs the server hands back. Duplication uses GalleryConfigCloneUtil, whose job returns the copy
 * inside an ObjectStatus. Remove, archive and unarchive go through the page's buttons, with
 * confirmations answered Yes.
 */
package com.ixdedor.client.tests.publisher.assets;

import static com.ixdedor.client.tests.UI.sync;
import static com.ixdedor.client.tests.publisher.assets.Assets.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.common.jobs.ObjectStatus;
import com.ixdedor.client.publisher.utils.GalleryConfigCloneUtil;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.views.GalleryConfigAssetPage;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.WatermarkType;

/**
 * The Vando Settings page of the Assets view against the stand-in server (seed: the default
 * settings; Sports Watermark, used by a gallery; Recital Pick Up; archived Summer 2025).
 */
class VandoSettingsTest extends PageTests {

	VandoSettingsTest() {
		// Column 1 holds the names, and the base class waits there for Recital Pick Up.
		super(GalleryConfigAssetPage.class, 1, "Recital Pick Up");
	}

	private static GalleryConfig config(String name) {
		// Returns the first config with exactly this name in the manager's list, or null.
		return GalleryConfigManager.getInstance().getConfigs().stream().filter(c -> name.equals(c.getName())).findFirst().orElse(null);
	}

	/**
	 * Waits until no reload of the settings list is scheduled or running: a reload that fetched
	 * while a save was still uploading would show the settings without their images.
	 */
	private static void loaded() throws InterruptedException {
		// find(null) returns every job the manager knows, and reload jobs are recognised by their
		// name prefix.
		until(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getName().startsWith("Loading Gallery Configurations")));
	}

	/** Saves through the publish job as the dialog's Apply does, and waits for the reloaded list. */
	private static GalleryConfig save(GalleryConfig config) throws Exception {
		// The helper waits before saving as well, so that an earlier reload does not run alongside
		// the upload.
		loaded();
		AtomicReference<IStatus> result = new AtomicReference<>();
		// The latch is counted down in the job's done callback. The test fails if the job takes
		// more than 60 seconds or ends with a status that is not OK, and that status's text
		// becomes the failure message.
		CountDownLatch done = new CountDownLatch(1);
		GalleryConfigManager.getInstance().modifyGalleryConfig(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				result.set(event.getResult());
				done.countDown();
			}
		}, config);
		assertTrue(done.await(60, TimeUnit.SECONDS));
		assertTrue(result.get().isOK(), result.get().toString());
		loaded();
		// Polls until the list holds a config with this name whose ID equals that of the object
		// passed in, then returns the listed object rather than the argument.
		return until(() -> {
			GalleryConfig c = config(config.getName());
			return c != null && c.getID() == config.getID() ? c : null;
		});
	}

	private static String png(String name, int rgb) throws Exception {
		// Each call makes a new temporary directory, so the same file name can be used more than
		// once.
		File file = Files.createTempDirectory("vando").resolve(name).toFile();
		// The image is 80 by 60 pixels with a 24-bit direct palette using the red, green and blue
		// masks. Every pixel gets the given colour, so the whole image is one colour.
		ImageData data = new ImageData(80, 60, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 80; x++) {
				data.setPixel(x, y, rgb);
			}
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(file.getPath(), SWT.IMAGE_PNG);
		return file.getPath();
	}

	@Test
	void listsTheSettingsWithTheDefaultAndTheArchivedOnesWhenAsked() throws Exception {
		List<String> names = page.column(1);
		// Column 2 marks which settings are the default.
		assertEquals("Yes", page.column(2).get(names.indexOf("Default Vando Settings")));
		assertEquals("No", page.column(2).get(names.indexOf("Recital Pick Up")));
		assertFalse(names.contains("Summer 2025"));
		Assets.press(page.button("Archived"));
		assertTrue(page.column(1).contains("Summer 2025"));
		// A second press hides the archived settings again.
		Assets.press(page.button("Archived"));
	}

	@Test
	void savesNewSettingsWithWatermarkAndWallpaperImagesThenOpensAndDuplicatesThem() throws Exception {
		GalleryConfig config = new GalleryConfig();
		config.setName("Portrait Proofs");
		config.setWatermarkType(WatermarkType.IMAGE);
		config.setWatermark(png("logo.png", 0x204080));
		config.setWallpaper(png("linen.png", 0xd8cbb0));
		GalleryConfig made = save(config);
		int id = made.getID();
		assertTrue(id > 0);
		// After upload, the watermark is an http URL under the config's ID. With ID 12, for
		// example, it contains config/12/watermark/watermark.png. The wallpaper follows the same
		// pattern under wallpaper.
		assertTrue(made.getWatermark().startsWith("http") && made.getWatermark().contains("config/" + id + "/watermark/watermark.png"), made.getWatermark());
		assertTrue(made.getWallpaper().startsWith("http") && made.getWallpaper().contains("config/" + id + "/wallpaper/wallpaper.png"), made.getWallpaper());
		until(() -> page.column(1).contains("Portrait Proofs"));

		// open and apply: the same settings, renamed
		made.setName("Portrait Proofs 2026");
		made.setShipping(4.5f);
		// The object already carries its ID, so this save updates the existing settings instead of
		// creating new ones.
		assertEquals(id, save(made).getID());
		assertEquals(4.5f, config("Portrait Proofs 2026").getShipping());

		// duplicate: a copy with the watermark fetched back to a local file, saved as new settings
		AtomicReference<IStatus> cloned = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		// The clone runs as a job and is awaited with the same latch and status pattern that save
		// uses.
		GalleryConfigCloneUtil.clone(config("Portrait Proofs 2026"), new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				cloned.set(event.getResult());
				done.countDown();
			}
		});
		assertTrue(done.await(60, TimeUnit.SECONDS));
		@SuppressWarnings("unchecked")
		GalleryConfig copy = ((ObjectStatus<GalleryConfig>) cloned.get()).getObject();
		// An ID of 0 marks the copy as unsaved, so saving it creates new settings.
		assertEquals(0, copy.getID());
		assertTrue(new File(copy.getWatermark()).isFile(), copy.getWatermark());
		copy.setName("Portrait Proofs Copy");
		GalleryConfig saved = save(copy);
		assertTrue(saved.getID() != id);
		// Saving the copy uploads its watermark under the new ID's folder and keeps the shipping
		// value. The source keeps its own ID.
		assertTrue(saved.getWatermark().contains("config/" + saved.getID() + "/watermark/"), saved.getWatermark());
		assertEquals(4.5f, saved.getShipping());
		assertEquals(id, config("Portrait Proofs 2026").getID());
	}

	@Test
	void removesNeitherTheDefaultNorSettingsInUse() throws Exception {
		// Neither the default settings nor settings in use can be removed. For settings in use,
		// the check is made only once their gallery count has loaded.
		page.select(1, "Default Vando Settings");
		assertFalse(sync(() -> page.button("Remove").isEnabled()));
		until(() -> config("Sports Watermark").getGalleries() > 0);
		page.select(1, "Sports Watermark");
		assertFalse(sync(() -> page.button("Remove").isEnabled()));

		GalleryConfig spare = new GalleryConfig();
		spare.setName("Spare Settings");
		// A new config that has only a name is used by no gallery, so Remove is enabled for it.
		save(spare);
		until(() -> page.column(1).contains("Spare Settings"));
		page.select(1, "Spare Settings");
		assertTrue(sync(() -> page.button("Remove").isEnabled()));
		Assets.press(page.button("Remove"));
		until(() -> !page.column(1).contains("Spare Settings"));
		assertTrue(config("Spare Settings") == null);
	}

	@Test
	void archivesAndUnarchivesSettings() throws Exception {
		page.select(1, "Default Vando Settings");
		// Archive is also disabled for the default settings.
		assertFalse(sync(() -> page.button("Archive").isEnabled()));
		GalleryConfig winter = new GalleryConfig();
		winter.setName("Winter Settings");
		save(winter);
		until(() -> page.column(1).contains("Winter Settings"));
		page.select(1, "Winter Settings");
		Assets.click(page.button("Archive"));
		// This page's confirmations are answered with Yes, and unarchiving is done from the
		// archived view.
		Assets.press(Assets.button(Assets.dialog(org.eclipse.jface.dialogs.MessageDialog.class), "Yes"));
		until(() -> !config("Winter Settings").isActive());
		until(() -> !page.column(1).contains("Winter Settings"));

		Assets.press(page.button("Archived"));
		page.select(1, "Winter Settings");
		Assets.click(page.button("Unarchive"));
		Assets.press(Assets.button(Assets.dialog(org.eclipse.jface.dialogs.MessageDialog.class), "Yes"));
		until(() -> config("Winter Settings").isActive());
		Assets.press(page.button("Archived"));
		until(() -> page.column(1).contains("Winter Settings"));
	}
}
