/*
 * Builds small Access files with UCanAccess and runs each Access importer through the wizard's
 * steps by calling it directly: validateImportFile and setImportFile, the configuration controls,
 * the field mapping controls, then validate and getImporterResponse. All widget work runs on the
 * UI thread in UI.sync, with a new Shell and FormToolkit per test as parents, disposed after the
 * test. Results are compared as a map from "id first last" to the set of image paths, so the order
 * of rows and images doesn't matter.
 */
package com.ixdedor.client.tests.subjects;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdedor.client.tests.Login;
import com.ixdedor.client.publisher.subject.ISubjectDataImporter.ImporterResponse;
import com.ixdedor.client.publisher.subject.importer.AbstractMDBSubjectDataImporter;
import com.ixdedor.client.publisher.subject.importer.CamLynxImporter;
import com.ixdedor.client.publisher.subject.importer.DrumsImporter;
import com.ixdedor.client.publisher.subject.importer.ImageMatchImporter;
import com.ixdedor.client.publisher.subject.importer.SchoolDaysImporter;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.publisher.common.core.GalleryGroup;

import net.ucanaccess.jdbc.UcanaccessDriver;

/**
 * The four Access (.mdb) importers read a file made here, in the steps of the Import Subject Data
 * wizard: the file check, the importer's option and image mapping controls, then the import. They
 * reach the file through the JDBC-ODBC bridge stand-in in the publisher bundle. Runs in the
 * publisher program, logged in.
 */
class MdbSubjectImportersTest {

	/**
	 * A fresh directory for each test: it holds the .mdb file and serves as the image folder that
	 * the importers resolve file names against.
	 */
	@TempDir
	Path dir;

	/**
	 * Parent shell and toolkit for the importers' controls, created before and disposed after each
	 * test on the UI thread.
	 */
	private Shell shell;
	private FormToolkit toolkit;

	@BeforeAll
	static void login() throws Exception {
		Login.as("studio", "studio-pass");
	}

	@BeforeEach
	void open() {
		sync(() -> {
			shell = new Shell(Display.getDefault());
			toolkit = new FormToolkit(Display.getDefault());
			return null;
		});
	}

	@AfterEach
	void close() {
		sync(() -> {
			toolkit.dispose();
			shell.dispose();
			return null;
		});
	}

	@Test
	void drumsReadsPhotographedStudentsWithTheirPosesAndHomeroomImages() throws Exception {
		// Cy Orr is not photographed; Ann has two poses and Bob none.
		File mdb = mdb("students.mdb",
				"CREATE TABLE Students (ReferenceNumber TEXT(20), FirstName TEXT(50), LastName TEXT(50), Homeroom TEXT(20), Photographed YESNO)",
				"CREATE TABLE Poses (ReferenceNumber TEXT(20), PoseNumber LONG)",
				"INSERT INTO Students VALUES ('1001', 'Ann', 'Lee', '12B', True)",
				"INSERT INTO Students VALUES ('1002', 'Bob', 'Ray', '12C', True)",
				"INSERT INTO Students VALUES ('1003', 'Cy', 'Orr', '12C', False)",
				"INSERT INTO Poses VALUES ('1001', 1)",
				"INSERT INTO Poses VALUES ('1001', 2)");
		DrumsImporter importer = new DrumsImporter();
		List<GalleryGroup> groups = List.of(new GalleryGroup());
		ImporterResponse response = sync(() -> {
			Composite options = open(importer, mdb);
			// With these options Cy is dropped, and each student also gets the image named by the
			// homeroom.
			select(options, "Import Photographed Subjects Only");
			select(options, "Include Group Images");
			// The field mapping controls hold a single text field, the image folder, which is set
			// to dir.
			text(importer.createImporterFieldMappingUI(toolkit, shell)).setText(dir.toString());
			// Subject ID and first and last name are mapped to the Students columns.
			Map<Subject.Property, List<String>> mapping = mapping("subjectID", "ReferenceNumber", "firstName", "FirstName", "lastName", "LastName");
			assertTrue(importer.validate(mapping));
			return importer.getImporterResponse(mapping, null, groups, null, null, null, null, false);
		});

		// The group list passed in comes back as the same object.
		assertSame(groups, response.getGroups());
		// Ann's poses give 1001_1.jpg and 1001_2.jpg, while Bob, with no pose rows, gets 1002.jpg;
		// each also gets 12B.jpg or 12C.jpg, all within dir.
		assertEquals(Map.of(
				"1001 Ann Lee", Set.of(image("1001_1.jpg"), image("1001_2.jpg"), image("12B.jpg")),
				"1002 Bob Ray", Set.of(image("1002.jpg"), image("12C.jpg"))), subjects(response));
	}

	@Test
	void schoolDaysJoinsSubjectsToTheirPicturesByOrgId() throws Exception {
		// A3 has no picture rows.
		File mdb = mdb("schooldays.mdb",
				"CREATE TABLE tblSubjects (SubjectOrgIDNumber TEXT(20), FirstName TEXT(50), LastName TEXT(50))",
				"CREATE TABLE tblImages (SubjectOrgIDNumber TEXT(20), SubjectPictureFilename TEXT(50))",
				"INSERT INTO tblSubjects VALUES ('A1', 'Ann', 'Lee')",
				"INSERT INTO tblSubjects VALUES ('A2', 'Bob', 'Ray')",
				"INSERT INTO tblSubjects VALUES ('A3', 'Cy', 'Orr')",
				"INSERT INTO tblImages VALUES ('A1', 'A1-a')",
				"INSERT INTO tblImages VALUES ('A1', 'A1-b')",
				"INSERT INTO tblImages VALUES ('A2', 'A2-a')");
		SchoolDaysImporter importer = new SchoolDaysImporter();
		ImporterResponse response = sync(() -> {
			open(importer, mdb);
			importer.createImporterConfigurationUI(toolkit, shell);
			text(importer.createImporterFieldMappingUI(toolkit, shell)).setText(dir.toString());
			Map<Subject.Property, List<String>> mapping = mapping("subjectID", "SubjectOrgIDNumber", "firstName", "FirstName", "lastName", "LastName");
			assertTrue(importer.validate(mapping));
			return importer.getImporterResponse(mapping, null, new ArrayList<>(), null, null, null, null, false);
		});

		assertEquals(List.of(), response.getGroups());
		// Each picture name gets .jpg and the image folder; A3, without pictures, isn't imported,
		// and no groups are added.
		assertEquals(Map.of(
				"A1 Ann Lee", Set.of(image("A1-a.jpg"), image("A1-b.jpg")),
				"A2 Bob Ray", Set.of(image("A2-a.jpg"))), subjects(response));
	}

	@Test
	void camLynxReadsOneSubjectPerStudentIdWithItsImages() throws Exception {
		// Two rows for student 7 and one row for 9 with a NULL image name.
		File mdb = mdb("camlynx.mdb",
				"CREATE TABLE PersonelData ([Student ID] TEXT(20), [First Name] TEXT(50), [Last Name] TEXT(50), [Image Name] TEXT(50))",
				"INSERT INTO PersonelData VALUES ('7', 'Ann', 'Lee', '7a.jpg')",
				"INSERT INTO PersonelData VALUES ('7', 'Ann', 'Lee', '7b.jpg')",
				"INSERT INTO PersonelData VALUES ('8', 'Bob', 'Ray', '8a.jpg')",
				"INSERT INTO PersonelData VALUES ('9', 'Cy', 'Orr', NULL)");
		CamLynxImporter importer = new CamLynxImporter();
		ImporterResponse response = sync(() -> {
			open(importer, mdb);
			importer.createImporterConfigurationUI(toolkit, shell);
			text(importer.createImporterFieldMappingUI(toolkit, shell)).setText(dir.toString());
			Map<Subject.Property, List<String>> mapping = mapping("subjectID", "Student ID", "firstName", "First Name", "lastName", "Last Name");
			assertTrue(importer.validate(mapping));
			return importer.getImporterResponse(mapping, null, new ArrayList<>(), null, null, null, null, false);
		});

		// Rows with the same Student ID merge into one subject, and a NULL image name leaves a
		// subject with no images.
		assertEquals(Map.of(
				"7 Ann Lee", Set.of(image("7a.jpg"), image("7b.jpg")),
				"8 Bob Ray", Set.of(image("8a.jpg")),
				"9 Cy Orr", Set.of()), subjects(response));
	}

	@Test
	void imageMatchLeavesOutDeletedStudentsAndKeepsStoredImagePaths() throws Exception {
		// Students, image lists and AUX rows are joined by SortIndex; AUX1 is NULL for S1, 1 for
		// S2 and 0 for S3.
		File mdb = mdb("imagematch.mdb",
				"CREATE TABLE Students (SortIndex LONG, [Student ID] TEXT(20), [First] TEXT(50), [Last] TEXT(50))",
				"CREATE TABLE ImageList (SortIndex LONG, ImageList TEXT(255))",
				"CREATE TABLE AUX (SortIndex LONG, AUX1 LONG)",
				"INSERT INTO Students VALUES (1, 'S1', 'Ann', 'Lee')",
				"INSERT INTO Students VALUES (2, 'S2', 'Bob', 'Ray')",
				"INSERT INTO Students VALUES (3, 'S3', 'Cy', 'Orr')",
				"INSERT INTO ImageList VALUES (1, '/photos/s1a.jpg')",
				"INSERT INTO ImageList VALUES (1, '/photos/s1b.jpg')",
				"INSERT INTO ImageList VALUES (2, '/photos/s2a.jpg')",
				"INSERT INTO ImageList VALUES (3, '/photos/s3a.jpg')",
				"INSERT INTO AUX VALUES (1, NULL)",
				"INSERT INTO AUX VALUES (2, 1)",
				"INSERT INTO AUX VALUES (3, 0)");
		ImageMatchImporter importer = new ImageMatchImporter();
		ImporterResponse response = sync(() -> {
			open(importer, mdb);
			importer.createImporterConfigurationUI(toolkit, shell);
			// For this importer Exclude Deletes is on the field mapping controls; no image folder
			// is set.
			select(importer.createImporterFieldMappingUI(toolkit, shell), "Exclude Deletes");
			Map<Subject.Property, List<String>> mapping = mapping("subjectID", "Student ID", "firstName", "First", "lastName", "Last");
			assertTrue(importer.validate(mapping));
			return importer.getImporterResponse(mapping, null, new ArrayList<>(), null, null, null, null, false);
		});

		// S2, whose AUX1 is 1, is left out, while NULL and 0 keep a student; image paths come back
		// as stored, not resolved against dir.
		assertEquals(Map.of(
				"S1 Ann Lee", Set.of("/photos/s1a.jpg", "/photos/s1b.jpg"),
				"S3 Cy Orr", Set.of("/photos/s3a.jpg")), subjects(response));
	}

	@Test
	void aFileWithoutTheImportersTableIsRefused() throws Exception {
		// The file holds only tblSubjects.
		File other = mdb("other.mdb", "CREATE TABLE tblSubjects (SubjectOrgIDNumber TEXT(20))");
		// Drums refuses a file without its tables, while SchoolDays accepts this one though it
		// lacks tblImages.
		assertFalse(new DrumsImporter().validateImportFile(other));
		assertTrue(new SchoolDaysImporter().validateImportFile(other));
	}

	/** Makes an Access 2003 file holding the given tables and rows. */
	private File mdb(String name, String... sql) throws Exception {
		File file = dir.resolve(name).toFile();
		// newDatabaseVersion makes UCanAccess create a new Access 2003 file at the path when it
		// connects.
		Properties newFile = new Properties();
		newFile.setProperty("newDatabaseVersion", "V2003");
		try (Connection con = new UcanaccessDriver().connect(UcanaccessDriver.URL_PREFIX + file, newFile);
				Statement st = con.createStatement()) {
			// Statements run in the given order, so tables are created before their rows are
			// inserted.
			for (String s : sql) {
				st.execute(s);
			}
		}
		return file;
	}

	/** The wizard's first step: the file check, then the file is handed to the importer. */
	private Composite open(AbstractMDBSubjectDataImporter importer, File mdb) {
		// The configuration composite is returned so that a test can tick its options.
		assertTrue(importer.validateImportFile(mdb));
		importer.setImportFile(mdb);
		return importer.createImporterConfigurationUI(toolkit, shell);
	}

	private static Map<Subject.Property, List<String>> mapping(String... propertyAndField) {
		// Takes pairs of property name and column name, so an even count is needed; the
		// LinkedHashMap keeps their order and each column list holds one name.
		Map<Subject.Property, List<String>> mapping = new LinkedHashMap<>();
		for (int i = 0; i < propertyAndField.length; i += 2) {
			mapping.put(Subject.getFieldMappingByName(true).get(propertyAndField[i]), List.of(propertyAndField[i + 1]));
		}
		return mapping;
	}

	/** Each subject as "id first last" with its images. */
	private static Map<String, Set<String>> subjects(ImporterResponse response) {
		// A sorted map and sorted sets make the comparison independent of order; two subjects with
		// the same key would leave only the last.
		Map<String, Set<String>> subjects = new TreeMap<>();
		for (Subject s : response.getSubjects()) {
			subjects.put(s.getSubjectID() + " " + s.getFirstName() + " " + s.getLastName(), new TreeSet<>(s.getImages()));
		}
		return subjects;
	}

	private String image(String name) {
		// The absolute path inside dir, the form in which images found there are expected back
		// from the importers.
		return dir.resolve(name).toAbsolutePath().toString();
	}

	/** Ticks a check box as the user does, so its listener runs. */
	private static void select(Control root, String label) {
		Button button = find(root, Button.class, b -> label.equals(b.getText()));
		// Set to true rather than toggled, so the box ends ticked either way; SWT creates an empty
		// Event for the null argument.
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, null);
	}

	private static Text text(Control root) {
		// The first Text found depth-first.
		return find(root, Text.class, t -> true);
	}

	private static <T extends Control> T find(Control root, Class<T> type, java.util.function.Predicate<T> test) {
		// Checks a control before its children and returns null when nothing below root matches.
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
