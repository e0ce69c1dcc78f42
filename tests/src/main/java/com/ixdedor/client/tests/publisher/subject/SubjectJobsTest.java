/*
 * Integration tests that drive the Subjects page of a gallery editor and its import and export
 * wizards through the real SWT widgets, then check the gallery model or the written file. The
 * editor is opened once for a new subject gallery. The editor, its page and the gallery are static
 * and shared by every test: each test starts from an emptied gallery, and the editor is closed at
 * the end. All widget work goes to the display thread through sync. Wizards are started with
 * asyncExec and polled for, because the action that opens one stays busy until it closes. Buttons
 * are clicked by sending Selection events, private members are reached by reflection, and the
 * image tests write small JPEGs whose EXIF block is built byte by byte.
 */
package com.ixdedor.client.tests.publisher.subject;

import static com.ixdedor.client.tests.UI.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.widgets.Form;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.publisher.editors.GalleryEditor;
import com.ixdedor.client.publisher.editors.GalleryImagesPage;
import com.ixdedor.client.publisher.editors.GallerySubjectPage;
import com.ixdedor.client.publisher.subject.importer.CSVSubjectImporter;
import com.ixdedor.client.publisher.subject.importer.FolderImporter;
import com.ixdedor.client.publisher.subject.pdf.ExportBarcodePDFJob;
import com.ixdedor.client.publisher.utils.GalleryEditorHandler;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.UI;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.publisher.common.core.GalleryGroup;
import com.ixdedor.publisher.common.core.SubjectGallery;

/**
 * The jobs of the gallery editor's Subjects page (and the Images page's preview) on a new subject gallery: the page's own buttons,
 * and its Import and Export actions through their wizards, driven as a user would, until the
 * gallery holds the result or the file is written. Runs in the publisher program, logged in.
 */
class SubjectJobsTest {

	/**
	 * Set once in openEditor and shared by all tests; empty resets the subjects and groups before
	 * each one.
	 */
	private static SubjectGallery gallery;
	private static GalleryEditor editor;
	private static GallerySubjectPage page;
	private static MPart part;

	/**
	 * A new folder for each test, holding the CSV, image and export files that test writes.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void openEditor() throws Exception {
		Login.as("studio", "studio-pass");
		gallery = new SubjectGallery();
		gallery.setTitle("Subject Jobs");
		// The lambda returns null only to fit the Callable that sync takes.
		sync(() -> {
			part = GalleryEditorHandler.getInstance().open(gallery);
			editor = (GalleryEditor) part.getObject();
			// The Subjects page is the editor's gallerySubjects field, read reflectively.
			page = (GallerySubjectPage) field(editor, "gallerySubjects");
			return null;
		});
	}

	/** Closes the editor unsaved, so the other tests find the window as the program starts. */
	@AfterAll
	static void closeEditor() {
		sync(() -> {
			part.setDirty(false);
			GalleryEditorHandler.getInstance().close(part);
			return null;
		});
	}

	@BeforeEach
	void empty() {
		sync(() -> {
			// Clearing the model alone would leave the page showing the previous test's rows, so
			// setInput makes it show the empty gallery.
			gallery.getSubjects().clear();
			gallery.getGroups().clear();
			page.setInput(gallery);
			return null;
		});
	}

	/** Closes a wizard a failed test left open, and gives the gallery back its new state. */
	@AfterEach
	void closeWizards() {
		sync(() -> {
			// JFace stores each window in its shell's data, so any shell holding a WizardDialog is
			// a leftover wizard; closing it lets the next open find only its own.
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.getData() instanceof WizardDialog) {
					((WizardDialog) shell.getData()).close();
				}
			}
			// The smart tag test sets the ID to 200; resetting it keeps that from leaking into
			// later tests.
			gallery.setID(0);
			return null;
		});
	}

	@Test
	void editsSubjectsAndTheOrderOfTheirImages() throws Exception {
		Subject subject = sync(() -> {
			// The gallery is empty here, so the subject that Add creates is at index 0.
			press((Button) field(page, "addButton"));
			Subject added = gallery.getSubjects().get(0);
			((Text) field(page, "firstName")).setText("Ann");
			// The images go straight into the model, and updateSelectionData makes the page
			// refresh so the image list viewer holds a.jpg and b.jpg for the selection below.
			added.getImages().addAll(List.of("/photos/a.jpg", "/photos/b.jpg"));
			call(page, "updateSelectionData");
			((StructuredViewer) field(page, "imageListViewer")).setSelection(new StructuredSelection("/photos/a.jpg"));
			// Moving a.jpg, the first of two, down one place gives the order b.jpg, a.jpg checked
			// below.
			press((Button) field(page, "moveDownImageButton"));
			return added;
		});
		// The name typed into the Text reaches the model through the page's listeners, since
		// setText sends a Modify event.
		assertEquals("Ann", subject.getFirstName());
		assertEquals(List.of("/photos/b.jpg", "/photos/a.jpg"), subject.getImages());
		// Remove acts on the subject the page still has selected, leaving no subjects.
		sync(() -> press((Button) field(page, "removeButton")));
		assertEquals(List.of(), gallery.getSubjects());
	}

	@Test
	void previewsASelectedImageAndFillsItsExifTable() throws Exception {
		// The EXIF ImageDescription written here is what the table row checked at the end must
		// show.
		File image = jpeg(dir.resolve("ann.jpg"), "A-001", "2024:05:17 10:11:12");
		GalleryImagesPage images = (GalleryImagesPage) field(editor, "galleryImages");
		TableViewer exif = sync(() -> {
			GalleryGroup group = new GalleryGroup();
			group.setName("Team");
			// The group holds only this JPEG's path, so the group's first child in the tree is
			// this image.
			group.getImages().add(image.getPath());
			gallery.getGroups().add(group);
			images.setInput(gallery);
			TreeViewer tree = (TreeViewer) field(images, "treeViewer");
			tree.expandAll();
			// The tree is expanded first so the group's children exist as items when one is
			// selected.
			tree.setSelection(new StructuredSelection(((ITreeContentProvider) tree.getContentProvider()).getChildren(group)[0]));
			return (TableViewer) field(images, "exifTableViewer");
		});
		// A painted width above zero shows the preview canvas drew the selected image.
		assertTrue(UI.painted((ImageCanvas) field(images, "imagePreviewCanvas")).width > 0);
		// Each table row becomes "name=value" from its first two columns.
		List<String> rows = sync(() -> Arrays.stream(exif.getTable().getItems()).map(i -> i.getText(0) + "=" + i.getText(1)).toList());
		assertTrue(rows.contains("Image Description=A-001"), rows.toString());
	}

	@Test
	void generatesUniqueOnlineCodesForTheRecordsWithout() throws Exception {
		// kept has a code, empty1 a null code and empty2 an empty one; both of the latter count as
		// having none.
		Subject kept = subject("11111111", "Ann", "Baker");
		Subject empty1 = subject(null, "Bob", "Cole");
		Subject empty2 = subject("", "Cy", "Dunn");
		sync(() -> call(page, "generateOnlineCode", false));
		assertEquals("11111111", kept.getCode());
		// Each generated code is eight digits, and the two codes differ.
		assertTrue(empty1.getCode().matches("\\d{8}") && empty2.getCode().matches("\\d{8}"));
		assertNotEquals(empty1.getCode(), empty2.getCode());
	}

	@Test
	void importsSubjectsAndGroupsFromCsvAndKeepsTheSettings() throws Exception {
		// the last row's empty Team is the trailing column that splitting drops
		File csv = write("subjects.csv", "Code,First,Last,Team\nA-001,Ann,Baker,Varsity\nB-002,Bob,Cole,Varsity\nC-003,Cy,Dunn,JV\nD-004,Di,Eve,\n");
		// Code, First and Last map to code, first name and last name; Team is the primary group
		// column.
		importCsv(csv, Map.of("code", "Code", "firstName", "First", "lastName", "Last"), "Team");

		assertEquals(List.of("A-001 Ann Baker", "B-002 Bob Cole", "C-003 Cy Dunn", "D-004 Di Eve"), names(gallery.getSubjects()));
		// Groups are expected in the order they first appear, Varsity then JV. Di's row, with no
		// team, adds none.
		assertEquals(List.of("Varsity", "JV"), gallery.getGroups().stream().map(GalleryGroup::getName).collect(Collectors.toList()));
		// Cy, the third row, is in JV, so its group OID must be that of the second group.
		assertEquals(gallery.getGroups().get(1).getObjectID(), gallery.getSubjects().get(2).getGalleryGroupOID());
		// The chosen mapping is expected to be kept in an importer.settings file under the
		// workspace.
		String settings = Files.readString(settingsFile());
		assertTrue(settings.contains("\"code-1\":\"Code\"") && settings.contains("\"primaryGroup\":\"Team\""), settings);
	}

	@Test
	void mergesCsvRowsByTheUniqueColumnAndKeepsEachRowWithoutAValue() throws Exception {
		File csv = write("merge.csv", "Code,First,Last\nA-001,Ann,Baker\n,Bob,Cole\n,Cy,Dunn\nA-001,Ann,Baker\n");
		// Merging by Code turns the two A-001 rows into one Ann, while both rows with no code
		// stay. The preview then lists Ann, Bob and Cy.
		WizardDialog dialog = preview(CSVSubjectImporter.class, csv, null, Map.of("code", "Code", "firstName", "First", "lastName", "Last"), null, "Code");
		assertEquals(List.of("Ann", "Bob", "Cy"), sync(() -> previewed(dialog).stream().map(Subject::getFirstName).collect(Collectors.toList())));
	}

	@Test
	void previewMarksEverySubjectWithAnInvalidImageName() throws Exception {
		Path folders = Files.createDirectories(dir.resolve("invalid"));
		for (String name : List.of("Ann Baker - A-001", "Bob Cole - B-002")) {
			// Each folder gets one image, A#1.jpg or B#1.jpg; the hash in these names is what the
			// preview must flag as an error.
			Files.write(Files.createDirectories(folders.resolve(name)).resolve(name.charAt(0) + "#1.jpg"), new byte[] { 1 });
		}
		WizardDialog dialog = preview(FolderImporter.class, folders.toFile(), "<Name> - <Code>", Map.of("code", "Code", "firstName", "Name"), null, null);
		assertEquals(List.of(Subject.Status.ERROR, Subject.Status.ERROR), sync(() -> previewed(dialog).stream().map(Subject::getStatus).collect(Collectors.toList())));
	}

	@SuppressWarnings("unchecked")
	private static List<Subject> previewed(WizardDialog dialog) {
		// preview leaves the wizard on the subject preview page, whose getSubjects list is what
		// these tests check.
		return (List<Subject>) call(dialog.getCurrentPage(), "getSubjects");
	}

	@Test
	void importsOneSubjectPerFolderWithItsImages() throws Exception {
		Path folders = Files.createDirectories(dir.resolve("folders"));
		// Loose Photos does not fit the format, yet it is still expected to become a subject.
		for (String name : List.of("Ann Baker - A-001", "Bob Cole - B-002", "Loose Photos")) {
			Path folder = Files.createDirectories(folders.resolve(name));
			// Each image is named after the first three characters of its folder's name, trimmed:
			// Ann.jpg, Bob.jpg and Loo.jpg.
			Files.write(folder.resolve(name.substring(0, 3).trim() + ".jpg"), new byte[] { 1 });
		}
		importSubjects(FolderImporter.class, folders.toFile(), "<Name> - <Code>", Map.of("code", "Code", "firstName", "Name"), null);

		// Copied and sorted by first name, so the assertions do not depend on the order in which
		// folders were imported.
		List<Subject> subjects = new ArrayList<>(gallery.getSubjects());
		subjects.sort((a, b) -> a.getFirstName().compareTo(b.getFirstName()));
		// <Name> fills only the first name, so "Ann Baker" is the first name and the last name
		// stays null. Loose Photos has no code and its whole name as the first name.
		assertEquals(List.of("A-001 Ann Baker null", "B-002 Bob Cole null", "null Loose Photos null"), names(subjects));
		assertEquals(List.of("Ann.jpg"), fileNames(subjects.get(0).getImages()));
		assertEquals(List.of("Loo.jpg"), fileNames(subjects.get(2).getImages()));
	}

	@Test
	void aCsvWithoutTheOnlineCodeColumnLeavesTheSubjectsReportedAsMissingIt() throws Exception {
		File csv = write("nocode.csv", "First,Last\nAnn,Baker\nBob,Cole\n");
		// The mapping has no code entry, so every subject is imported without an online code.
		importCsv(csv, Map.of("firstName", "First", "lastName", "Last"), null);

		assertEquals(List.of("null Ann Baker", "null Bob Cole"), names(gallery.getSubjects()));
		String message = sync(() -> {
			// validate rebuilds the form's messages, among them the one keyed MISING_ONLINE_CODES
			// that counts the subjects without a code.
			editor.validate();
			return Arrays.stream(editor.getForm().getChildrenMessages()).filter(m -> GallerySubjectPage.MISING_ONLINE_CODES.equals(m.getKey()))
					.map(IMessage::getMessage).findFirst().orElse(null);
		});
		assertEquals("2 subject(s) are missing Online Code which is a required field", message);
		assertEquals(Subject.Status.ERROR, gallery.getSubjects().get(0).getStatus());
	}

	@Test
	void importsImagesToTheSubjectsByTheirExifField() throws Exception {
		Subject ann = subject("A-001", "Ann", "Baker");
		subject("B-002", "Bob", "Cole");
		Path images = Files.createDirectories(dir.resolve("exif"));
		jpeg(images.resolve("ann1.jpg"), "A-001", "2024:05:17 10:11:12");
		jpeg(images.resolve("ann2.jpg"), "A-001", "2024:05:17 10:11:13");
		jpeg(images.resolve("bob.jpg"), "B-002", "2024:05:17 10:11:14");
		// Z-999 matches no subject, so this image must end up nowhere.
		jpeg(images.resolve("nobody.jpg"), "Z-999", "2024:05:17 10:11:15");

		WizardDialog dialog = open("importImages");
		sync(() -> {
			// The first visible Text of the first page takes the image folder.
			text(dialog, 0).setText(images.toString());
			press(dialog, "&Next >");
			IWizardPage mapping = dialog.getCurrentPage();
			((ComboViewer) field(mapping, "exifFieldViewer")).setSelection(new StructuredSelection("Image Description"));
			((ComboViewer) field(mapping, "subjectDataViewer")).setSelection(new StructuredSelection(Subject.getFieldMappingByName(false).get("code")));
			// With Image Description matched against the subject code, the wizard moves on and
			// then finishes.
			press(dialog, "&Next >");
			return press(dialog, "&Finish");
		});
		// awaitClosed returns once the dialog is gone and the page's action has run on.
		awaitClosed(dialog);

		assertEquals(List.of("A-001 Ann Baker", "B-002 Bob Cole"), names(gallery.getSubjects()));
		assertEquals(List.of("ann1.jpg", "ann2.jpg"), fileNames(gallery.getSubjects().get(0).getImages()));
		assertEquals(List.of("bob.jpg"), fileNames(gallery.getSubjects().get(1).getImages()));
		// The images went to the Subject objects the gallery now holds, not to the ann object
		// added above.
		assertEquals(List.of(), ann.getImages(), "the wizard works on copies");
	}

	@Test
	void importsTheSmartTagSessionOfTheServerIntoSubjectsAndGroups() throws Exception {
		subject("A-001", "Ann", "Baker");
		GalleryGroup varsity = new GalleryGroup("Varsity");
		// Varsity already has a server ID before the import; both subjects are later expected to
		// be placed in it.
		varsity.setID(210);
		gallery.getGroups().add(varsity);
		// the camera's clock: the sync image was shot at the session's sync time (18:05:00Z)
		Path images = Files.createDirectories(dir.resolve("session"));
		// The base time is parsed and later formatted with the same pattern and the default time
		// zone, so exif gives back the base time shifted by exactly the seconds asked.
		Date sync = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2026:10:02 09:00:00");
		// sync.jpg has no description and is taken at the base time; below it is selected as the
		// sync image.
		File syncImage = jpeg(images.resolve("sync.jpg"), null, exif(sync, 0));
		jpeg(images.resolve("team.jpg"), null, exif(sync, 70)); // group tag "Team Photo" at 18:06
		jpeg(images.resolve("ann.jpg"), null, exif(sync, 130)); // subject tag A-001 at 18:07
		jpeg(images.resolve("carl.jpg"), null, exif(sync, 190)); // new subject Carl Diaz at 18:08

		gallery.setID(200); // the seed's gallery with a smart tag session
		WizardDialog dialog = open("importLaserTag");
		sync(() -> {
			IWizardPage tags = dialog.getCurrentPage();
			ComboViewer sessions = (ComboViewer) field(tags, "cameraSession");
			// Picks the first session the combo offers.
			sessions.setSelection(new StructuredSelection(((List<?>) sessions.getInput()).get(0)));
			text(dialog, 0).setText(images.toString());
			// loadImages fills the image viewer from the folder, so sync.jpg can then be selected
			// in it.
			call(tags, "loadImages", images.toString());
			((StructuredViewer) field(tags, "imageViewer")).setSelection(new StructuredSelection(syncImage));
			press(dialog, "&Next >");
			press(dialog, "&Next >");
			return press(dialog, "&Finish");
		});
		awaitClosed(dialog);

		// Ann keeps her code; Carl Diaz is new and has none.
		assertEquals(List.of("A-001 Ann Baker", "null Carl Diaz"), names(gallery.getSubjects()));
		assertEquals(List.of("ann.jpg"), fileNames(gallery.getSubjects().get(0).getImages()));
		assertEquals(List.of("carl.jpg"), fileNames(gallery.getSubjects().get(1).getImages()));
		// Team Photo is added after the Varsity group that was already there.
		assertEquals(List.of("Varsity", "Team Photo"), gallery.getGroups().stream().map(GalleryGroup::getName).collect(Collectors.toList()));
		assertEquals(List.of("team.jpg"), fileNames(gallery.getGroups().get(1).getImages()));
		// Both the existing and the new subject end in Varsity, the group with ID 210.
		assertEquals(varsity.getObjectID(), gallery.getSubjects().get(0).getGalleryGroupOID());
		assertEquals(varsity.getObjectID(), gallery.getSubjects().get(1).getGalleryGroupOID());
		// The form title shows the new subject count.
		assertEquals("Subjects (2)", sync(() -> ((Form) field(page, "form")).getText()));
	}

	@Test
	void exportsTheSubjectDataWithTheirFirstImageToCsv() throws Exception {
		Subject ann = subject("A-001", "Ann", "Baker");
		// Ann has two images, and only the first is expected in the export.
		ann.getImages().addAll(List.of("/photos/ann1.jpg", "/photos/ann2.jpg"));
		// Bob's name holds quotes, to check how they are escaped.
		subject("B-002", "Bob \"Bobby\"", "Cole");
		File csv = dir.resolve("export.csv").toFile();

		WizardDialog dialog = open("exportData");
		sync(() -> {
			text(dialog, 0).setText(csv.getPath());
			// The Include Image(s) check box is toggled on by press before its event is sent.
			press(dialog, "Include Image(s)");
			return press(dialog, "&Finish");
		});
		awaitClosed(dialog);

		List<String> lines = Files.readAllLines(csv.toPath());
		// One header line and one line per subject.
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).startsWith("\"Online Code\",\"Subject ID\",\"First Name\",\"Last Name\"") && lines.get(0).endsWith(",\"Image\""), lines.get(0));
		// Subject ID is empty and written without quotes. Ann's line ends with only the file name
		// of her first image, ann1.jpg.
		assertTrue(lines.get(1).startsWith("\"A-001\",,\"Ann\",\"Baker\",") && lines.get(1).endsWith(",\"ann1.jpg\""), lines.get(1));
		// Each quote inside a quoted value is doubled, so Bob "Bobby" becomes "Bob ""Bobby""";
		// with no image the line ends in an empty field.
		assertTrue(lines.get(2).startsWith("\"B-002\",,\"Bob \"\"Bobby\"\"\",\"Cole\",") && lines.get(2).endsWith(","), lines.get(2));
	}

	@Test
	void exportsTheBarcodesOfTheSubjectsToPdf() throws Exception {
		subject("A-001", "Ann", "Baker");
		subject("B-002", "Bob", "Cole");
		File pdf = dir.resolve("barcodes.pdf").toFile();

		WizardDialog dialog = open("printBarcodes");
		sync(() -> {
			// Finish stays disabled until a target file is chosen.
			assertFalse(button(dialog, "&Finish").isEnabled(), "no file chosen yet");
			text(dialog, 0).setText(pdf.getPath());
			press(dialog, "Include duplicate copy of each barcode for all subjects.");
			return press(dialog, "&Finish");
		});
		awaitClosed(dialog);
		// The PDF is written by a job that can outlive the dialog. find(null) lists every job, and
		// each ExportBarcodePDFJob is joined before the file is read.
		for (Job job : Job.getJobManager().find(null)) {
			if (job instanceof ExportBarcodePDFJob) {
				job.join();
			}
		}

		byte[] bytes = Files.readAllBytes(pdf.toPath());
		// A PDF starts with the five bytes %PDF-; more than 2000 bytes shows the file holds more
		// than a header.
		assertTrue(new String(bytes, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-") && bytes.length > 2000);
	}

	/** Runs the import wizard as the Subjects page does, with the given mapping, to the end. */
	private void importCsv(File csv, Map<String, String> mapping, String group) throws Exception {
		importSubjects(CSVSubjectImporter.class, csv, null, mapping, group);
	}

	/** The same with any importer, whose own controls are set first when a folder format is given. */
	private void importSubjects(Class<?> importer, File source, String folderFormat, Map<String, String> mapping, String group) throws Exception {
		// preview stops on the subject preview page; one more Next and Finish apply the import.
		WizardDialog dialog = preview(importer, source, folderFormat, mapping, group, null);
		sync(() -> {
			press(dialog, "&Next >");
			return press(dialog, "&Finish");
		});
		awaitClosed(dialog);
	}

	/** Goes through the import wizard to its subject preview; a unique field merges by that column. */
	private WizardDialog preview(Class<?> importer, File source, String folderFormat, Map<String, String> mapping, String group, String unique) throws Exception {
		WizardDialog dialog = open("importSubjects");
		return sync(() -> {
			IWizardPage selector = dialog.getCurrentPage();
			((ComboViewer) field(selector, "typeSelectionViewer")).setSelection(new StructuredSelection(importer));
			text(dialog, 0).setText(source.getPath());
			// The merge check box is turned on only when a unique column is given.
			if (unique != null) {
				press((Button) field(selector, "merge"));
			}
			press(dialog, "&Next >");
			IWizardPage fields = dialog.getCurrentPage();
			if (folderFormat != null) {
				// The folder format Text belongs to the importer object held by the fields page.
				Text format = (Text) field(field(fields, "importer"), "format");
				format.setText(folderFormat);
				// setText sends only Modify, so the FocusOut a user leaving the field would cause
				// is sent by hand.
				format.notifyListeners(SWT.FocusOut, new Event());
			}
			if (unique != null) {
				((ComboViewer) field(field(fields, "importer"), "diffFieldViewer")).setSelection(new StructuredSelection(unique));
			}
			// Only the combos whose ORDER data is 1 are set, each to the column mapped for its
			// property's column name, or to "" when the mapping has none.
			for (Object o : (List<?>) field(fields, "allFields")) {
				ComboViewer viewer = (ComboViewer) o;
				Subject.Property p = (Subject.Property) viewer.getControl().getData("PROPERTY");
				if (Integer.valueOf(1).equals(viewer.getControl().getData("ORDER"))) {
					viewer.setSelection(new StructuredSelection(mapping.getOrDefault(p.columnName(), "")));
				}
			}
			((ComboViewer) field(fields, "primaryGroup")).setSelection(new StructuredSelection(group == null ? "" : group));
			// validate runs so the page takes in the new selections before Next.
			call(fields, "validate");
			// Ends on the subject preview page, where callers of preview expect the dialog.
			press(dialog, "&Next >");
			return dialog;
		});
	}

	/** Runs on the UI thread and hands back what it computed, or throws what it threw. */
	private static <T> T sync(java.util.concurrent.Callable<T> c) {
		// A lambda cannot assign locals, so this array carries the result in slot 0 and any
		// throwable in slot 1 out of the display thread.
		Object[] result = new Object[2];
		// syncExec blocks the test thread until the task has run on the display thread.
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = c.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] != null) {
			// Anything thrown there, assertion failures included, comes back as the cause of an
			// AssertionError, so the test fails with it.
			throw new AssertionError((Throwable) result[1]);
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Starts one of the Subjects page's actions and returns its wizard dialog once it shows. */
	private static WizardDialog open(String action) throws Exception {
		// asyncExec, because the action stays busy while its wizard is open; syncExec would block
		// the test thread until the wizard closed.
		Display.getDefault().asyncExec(() -> call(page, action));
		// Up to 200 polls 100 ms apart, about 20 seconds, for a visible shell holding a
		// WizardDialog.
		for (int i = 0; i < 200; i++) {
			WizardDialog dialog = sync(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					if (shell.isVisible() && shell.getData() instanceof WizardDialog) {
						return (WizardDialog) shell.getData();
					}
				}
				return null;
			});
			if (dialog != null) {
				return dialog;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no wizard for " + action);
	}

	private static void awaitClosed(WizardDialog dialog) throws InterruptedException {
		// A closed JFace window's getShell returns null; this polls for that up to 200 times, 100
		// ms apart.
		for (int i = 0; i < 200 && sync(() -> dialog.getShell() != null); i++) {
			Thread.sleep(100);
		}
		// let the page's action finish after the dialog returned
		sync(() -> null);
	}

	private Subject subject(String code, String first, String last) {
		Subject s = new Subject();
		s.setCode(code);
		s.setFirstName(first);
		s.setLastName(last);
		// Added to the model only; the page is not refreshed.
		gallery.getSubjects().add(s);
		return s;
	}

	private static List<String> names(List<Subject> subjects) {
		// A null field shows as the word null, as in "null Ann Baker".
		return subjects.stream().map(s -> s.getCode() + " " + s.getFirstName() + " " + s.getLastName()).collect(Collectors.toList());
	}

	private static List<String> fileNames(List<String> paths) {
		// Only the file names, sorted, so folders and order do not matter to the assertions.
		return paths.stream().map(p -> new File(p).getName()).sorted().collect(Collectors.toList());
	}

	private File write(String name, String content) throws Exception {
		return Files.writeString(dir.resolve(name), content).toFile();
	}

	private static Path settingsFile() {
		File workspace = new File(org.eclipse.core.runtime.Platform.getInstanceLocation().getURL().getPath());
		// Searches at most two levels deep; orElseThrow fails the test when no importer.settings
		// is found.
		try (var files = Files.walk(workspace.toPath(), 2)) {
			return files.filter(p -> p.getFileName().toString().equals("importer.settings")).findFirst().orElseThrow();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static String exif(Date sync, int seconds) {
		// The product is a long, so the milliseconds cannot overflow int; 70 adds 70000 ms, giving
		// a time 1 min 10 s after the base.
		return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(sync.getTime() + seconds * 1000L));
	}

	/**
	 * A black JPEG from the imaging stand-in with an EXIF segment holding the image description
	 * (when given) and the date and time it was taken.
	 */
	private static File jpeg(Path path, String description, String taken) throws Exception {
		// A 40×30 black JPEG, into whose bytes an EXIF APP1 segment is spliced after the first
		// two.
		byte[] image = IQImage.GetBlackImage(40, 30);
		// ASCII entries in EXIF end with a NUL, which counts toward their length.
		byte[] desc = description == null ? new byte[0] : (description + "\0").getBytes(StandardCharsets.US_ASCII);
		byte[] date = (taken + "\0").getBytes(StandardCharsets.US_ASCII);
		// IFD0 holds the ImageDescription entry only when a description is given, and the pointer
		// to the EXIF IFD in every case.
		int ifd0Entries = desc.length > 0 ? 2 : 1;
		// Offsets count from the TIFF header: 8 header bytes, a 2-byte entry count, 12 bytes per
		// entry and a 4-byte next-IFD offset. That gives 8+2+24+4 = 38 with a description, 26
		// without.
		int exifIfd = 8 + 2 + ifd0Entries * 12 + 4;
		// The EXIF IFD has one entry, so the values follow at 38+2+12+4 = 56, or 44 without a
		// description.
		int data = exifIfd + 2 + 12 + 4;
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		// MM marks big-endian order, 42 is the TIFF magic number, and 8 is where IFD0 starts,
		// right after the header.
		tiff.writeBytes(new byte[] { 'M', 'M', 0, 42, 0, 0, 0, 8 });
		short16(tiff, ifd0Entries);
		if (desc.length > 0) {
			// The description follows the date. A 19-character date plus NUL takes 20 bytes, so
			// the description starts at 56+20 = 76.
			entry(tiff, 0x010E, 2, desc.length, data + date.length); // ImageDescription
		}
		entry(tiff, 0x8769, 4, 1, exifIfd); // Exif IFD pointer
		// A next-IFD offset of 0 ends the chain after IFD0.
		int32(tiff, 0);
		short16(tiff, 1);
		entry(tiff, 0x9003, 2, date.length, data); // DateTimeOriginal
		int32(tiff, 0);
		// Date first, then description, the order the offsets above assume.
		tiff.writeBytes(date);
		tiff.writeBytes(desc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The JPEG's two-byte start-of-image marker goes first, then the APP1 marker FF E1.
		out.write(image, 0, 2);
		out.write(0xFF);
		out.write(0xE1);
		// The segment length counts its own 2 bytes, the 6 bytes of "Exif\0\0" and the TIFF data,
		// but not the marker.
		short16(out, 2 + 6 + tiff.size());
		out.writeBytes("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
		tiff.writeTo(out);
		out.write(image, 2, image.length - 2);
		return Files.write(path, out.toByteArray()).toFile();
	}

	/**
	 * A 12-byte IFD entry: tag, type (2 for ASCII, 4 for LONG), count, and the value or its
	 * offset.
	 */
	private static void entry(ByteArrayOutputStream out, int tag, int type, int count, int value) {
		short16(out, tag);
		short16(out, type);
		int32(out, count);
		int32(out, value);
	}

	private static void short16(ByteArrayOutputStream out, int v) {
		// High byte, then low; ByteArrayOutputStream.write keeps only the low 8 bits of each.
		out.write(v >> 8);
		out.write(v);
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		// >>> keeps a negative value's sign bits out of the high half.
		short16(out, v >>> 16);
		short16(out, v & 0xFFFF);
	}

	private static Text text(WizardDialog dialog, int index) {
		// The index counts only visible Text controls, in the order Login.controls returns them.
		return Login.controls(dialog.getShell(), Text.class).stream().filter(Text::isVisible).collect(Collectors.toList()).get(index);
	}

	/** Clicks the first visible button with this label: its selection listeners run. */
	private static Object press(WizardDialog dialog, String label) {
		return press(button(dialog, label));
	}

	private static Button button(WizardDialog dialog, String label) {
		// Takes the first visible button with exactly this label, and fails naming the label when
		// there is none.
		return Login.controls(dialog.getShell(), Button.class).stream().filter(b -> b.isVisible() && label.equals(b.getText()))
				.findFirst().orElseThrow(() -> new AssertionError("no button " + label));
	}

	private static Object press(Button button) {
		// notifyListeners does not change a button's state, so check boxes and radio buttons are
		// toggled first, as a click would do.
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
		// Returning null lets press be the last value of a sync lambda.
		return null;
	}

	/** Calls a method of the page as its menu item does. */
	private static Object call(Object o, String name, Object... args) {
		// Walks up the class chain so inherited methods are found as well. Only the name and
		// argument count are matched, and the first such method declared is taken.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						// setAccessible lets private methods be invoked.
						m.setAccessible(true);
						return m.invoke(o, args);
					} catch (ReflectiveOperationException e) {
						// For an InvocationTargetException the cause is the method's own
						// exception, which is unwrapped so the failure shows it.
						throw new AssertionError(e.getCause() != null ? e.getCause() : e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}
}
