/*
 * Adds the subjects of a CSV to existing subject galleries chosen by keyword, then republishes
 * them. The test first stores what the Account Settings dialog would store: a search field
 * (homeRoom), a keyword expression, and the CSV importer's column mapping. It then writes a
 * subjects CSV and runs CSVPublishJob through the HotFolder queue. The assertions expect the
 * expression's match in each Room value to pick the gallery: "OAKS26-3A" gives OAKS26 (gallery
 * 240, one subject), while "PINES26-7B" and "PINES26-7C" give PINES26 (gallery 241, two subjects).
 */
package com.ixdedor.client.tests.autopublisher.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixdedor.client.autopublisher.jobs.CSVPublishJob;
import com.ixdedor.client.autopublisher.prefs.PreferenceManager;
import com.ixdedor.client.publisher.subject.importer.CSVSubjectImporter;
import com.ixdedor.client.publisher.subject.importer.CSVSubjectImporterSettings;
import com.ixdedor.client.publisher.ui.wizards.subjects.Settings;
import com.ixdedor.client.publisher.ui.wizards.subjects.SubjectImporterSettings;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.Server;
import com.ixdedor.common.core.data.gallery.Subject;

/** Subjects of a CSV added by keyword to the seeded subject galleries OAKS26 and PINES26. */
class CSVPublishJobTest {

	@Test
	void addsEachKeywordsSubjectsToItsSubjectGalleryAndRepublishesIt() throws Exception {
		Login.as("studio", "studio-pass");
		HotFolder folders = new HotFolder();
		Server.get().setPaid(HotFolder.CUSTOMER, true);
		// the settings the Account Settings dialog and its CSV wizard save for the customer
		PreferenceManager.setSubjectFieldForSearch(HotFolder.CUSTOMER, Subject.getFieldMappingByName(true).get("homeRoom"));
		PreferenceManager.setRegularExpressionForSearch(HotFolder.CUSTOMER, "[A-Z]+S26");
		// Sets the current customer before the importer settings are cleared, built and saved, so
		// they are made while IXD100 is selected.
		CustomerManager.getInstance().setCustID(HotFolder.CUSTOMER);
		// Drops any cached instance so getInstance below starts from fresh settings.
		SubjectImporterSettings.clearInstance();
		Settings settings = SubjectImporterSettings.getInstance().getSettings();
		// Keys are property name plus order ("-1"), mapped to a CSV header; SubjectSettingsTest
		// fills the same keys through the wizard's order-1 combos.
		settings.getMappings().put("code-1", "Code");
		settings.getMappings().put("firstName-1", "First");
		settings.getMappings().put("lastName-1", "Last");
		settings.getMappings().put("homeRoom-1", "Room");
		CSVSubjectImporterSettings csv = new CSVSubjectImporterSettings();
		csv.setDelimiter(",");
		csv.setQualifer("\"");
		// The Code column tells rows apart; S1001 to S1003 are all distinct.
		csv.setUniqueField("Code");
		settings.getSpecificSettings().put(CSVSubjectImporter.class.getName(), csv);
		SubjectImporterSettings.getInstance().saveSettings();
		// Cleared again after saving, so the job has to load the saved settings instead of reusing
		// this in-memory instance.
		SubjectImporterSettings.clearInstance();
		Path file = folders.folder("picture-day", "subjects.csv",
				"Code,First,Last,Room\nS1001,Ann,Lee,OAKS26-3A\nS1002,Ben,Ray,PINES26-7B\nS1003,Cy,Roe,PINES26-7C\n")
				.resolve("subjects.csv");

		folders.run(new CSVPublishJob(HotFolder.CUSTOMER, file.toString()));

		JsonNode oaks = HotFolder.server("gallery/240");
		JsonNode pines = HotFolder.server("gallery/241");
		// On failure the message carries the job's log lines and the whole gallery document.
		assertEquals(1, oaks.path("subjects").size(), "log: " + folders.logOf(file) + " gallery: " + oaks);
		assertEquals("Ann", oaks.path("subjects").get(0).path("firstName").asText());
		assertEquals(2, pines.path("subjects").size());
		assertEquals("ACTIVE", pines.path("status").asText());
		assertTrue(Files.exists(folders.archive.resolve(HotFolder.CUSTOMER).resolve("picture-day").resolve("published.txt")));
	}
}
