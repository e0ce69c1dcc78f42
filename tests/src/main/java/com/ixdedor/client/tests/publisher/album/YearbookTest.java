/*
 * Uploads four black JPEGs to subject gallery 260, loads the gallery once, and uses it in two
 * tests. The first test opens the gallery editor, reaches the yearbook page through its hyperlink,
 * selects the first subject, and checks the labels and canvases shown for that subject. The second
 * test runs YearbookExportJob into a temporary folder and checks the CSV and image files it
 * writes. The gallery editor is closed and the earlier parts are shown again in AfterAll.
 */
package com.ixdedor.client.tests.publisher.album;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.publisher.utils.GalleryEditorHandler;
import com.ixdedor.client.publisher.jobs.YearbookExportJob;
import com.ixdedor.client.publisher.ui.wizards.subjects.SearchableSubjectTable;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.UI;
import com.ixdedor.client.tests.publisher.ViewSteps;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.publisher.common.core.SubjectGallery;

/** Yearbook picks of the seeded subject gallery 260 and their export. */
class YearbookTest {

	/**
	 * Loaded in BeforeAll after the uploads, so both tests see the uploaded images; closeEditor
	 * closes its editor.
	 */
	private static SubjectGallery gallery;
	/** The parts shown before, shown again afterwards. */
	private static List<MPart> shown;

	@BeforeAll
	static void uploadImagesAndLoadGallery() throws Exception {
		IWorkbenchWindow window = Login.as("studio", "studio-pass");
		shown = ViewSteps.shownParts(window);
		// One name begins with "../"; the export test checks at its end that this image does not
		// appear at the top of the export folder.
		for (String name : new String[] {"ava_1.jpg", "ava_2.jpg", "ben_1.jpg", "../cal_outside.jpg"}) {
			// Names are URL-encoded before they go into the upload URL; each upload is a 600 by
			// 900 black image and must get status 200.
			String url = MessageFormat.format(UrlProvider.URL_GALLERY_IMAGE_UPLOAD_SERVICE, "IXD100", 260, ServerUtils.urlEncode(name));
			assertEquals(200, ServerUtils.doServerPut(url, Map.of("Content-Type", "image/jpeg"), IQImage.GetBlackImage(600, 900)).getStatusCode());
		}
		gallery = (SubjectGallery) GalleryManager.getInstance().loadOnlineGallery(260);
	}

	@AfterAll
	static void closeEditor() throws Exception {
		sync(() -> {
			GalleryEditorHandler.getInstance().close(gallery);
			return null;
		});
		// Passes null for the part id, as no single view was opened by this class.
		ViewSteps.restore(Login.as("studio", "studio-pass"), null, shown);
	}

	@Test
	void showsTheYearbookPicksOfTheSelectedSubject() throws Exception {
		Composite editor = sync(() -> (Composite) GalleryEditorHandler.getInstance().open(gallery).getWidget());
		SearchableSubjectTable table = sync(() -> {
			for (Hyperlink link : Login.controls(editor, Hyperlink.class)) {
				if (link.getText().equals("Yearbook Images")) {
					// The hyperlink is activated by a KeyDown event carrying a carriage return,
					// not by a mouse click.
					Event enter = new Event();
					enter.character = '\r';
					link.notifyListeners(SWT.KeyDown, enter);
				}
			}
			// The yearbook page's table is the subject table whose parent also holds an Export
			// button; null is returned if no table has one, and the assertion below then fails.
			for (SearchableSubjectTable t : Login.controls(editor, SearchableSubjectTable.class)) {
				if (Login.controls(t.getParent(), org.eclipse.swt.widgets.Button.class).stream().anyMatch(b -> b.getText().equals("Export"))) {
					return t;
				}
			}
			return null;
		});
		assertNotNull(table, "no yearbook page");
		sync(() -> {
			// Selects the first subject through the viewer selection.
			table.setSelection(new StructuredSelection(gallery.getSubjects().get(0)));
			return null;
		});
		List<String> labels = sync(() -> Login.controls(editor, Label.class).stream().map(Label::getText).toList());
		assertTrue(labels.contains("ava_2.jpg") && labels.contains("ava_1.jpg"), labels.toString());
		// Climbs three parents from the table to the area that holds the image canvases; there
		// must be exactly two of them, and each must paint.
		List<ImageCanvas> canvases = sync(() -> Login.controls(table.getParent().getParent().getParent(), ImageCanvas.class));
		assertEquals(2, canvases.size());
		for (ImageCanvas canvas : canvases) {
			UI.painted(canvas);
		}
	}

	@Test
	void exportsTheYearbookDataAndTheImagesInsideTheFolder() throws Exception {
		File folder = Files.createTempDirectory("yearbook").toFile();
		// The job is joined, so the files can be checked right after.
		YearbookExportJob job = new YearbookExportJob(gallery, folder, true);
		job.schedule();
		job.join();
		assertEquals(IStatus.OK, job.getResult().getSeverity());
		// The export folder name starts with the gallery id, 260.
		File export = new File(folder, "260_Lincoln Yearbook");
		List<String> csv = Files.readAllLines(new File(export, "YearbookData.csv").toPath());
		// Four lines are expected; the second one must name ava_2.jpg.
		assertEquals(4, csv.size());
		assertTrue(csv.get(1).contains("ava_2.jpg") && csv.get(1).contains("Reed"), csv.get(1));
		for (String name : new String[] {"ava_1.jpg", "ava_2.jpg", "ben_1.jpg"}) {
			// The three images go into an images subfolder and must not be empty.
			assertTrue(new File(export, "images/" + name).length() > 0, name);
		}
		assertFalse(new File(export, "cal_outside.jpg").exists());
	}
}
