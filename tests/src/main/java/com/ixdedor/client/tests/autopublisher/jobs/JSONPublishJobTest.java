/*
 * Publishes a gallery from a job folder's JSON file, first with the customer's plan unpaid and
 * then paid. The unpaid run must log the plan message and create no gallery. The paid run must
 * create an ACTIVE gallery and move the job folder into the archive. The gallery(String) builder
 * is also used by JobFinderJobTest.
 */
package com.ixdedor.client.tests.autopublisher.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.ixdedor.client.autopublisher.jobs.JSONPublishJob;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.Server;

/** A gallery published from the JSON file of a job folder. */
class JSONPublishJobTest {

	/**
	 * The title is inserted without escaping, so it must hold no quote or backslash; every gallery
	 * built here shares the keyword and price sheet.
	 */
	static String gallery(String title) {
		return "{\"gallery\": {\"@type\": \"StandardGallery\", \"title\": \"" + title + "\", \"keyword\": \"APJSON\","
				+ " \"eventDate\": \"2026-11-02T00:00:00Z\", \"priceSheetHandle\": \"customer/IXD100/pricesheet/100\","
				+ " \"groups\": [{\"name\": \"Ceremony\", \"images\": []}]}}";
	}

	@Test
	void unpaidPlanEndsInThePlanMessageAndPaidPlanPublishesTheGalleryActive() throws Exception {
		Login.as("studio", "studio-pass");
		HotFolder folders = new HotFolder();

		Server.get().setPaid(HotFolder.CUSTOMER, false);
		Path unpaid = folders.folder("unpaid", "gallery.json", gallery("AP JSON Unpaid")).resolve("gallery.json");
		folders.run(new JSONPublishJob(HotFolder.CUSTOMER, unpaid.toString()));
		// Needs an exact log line of this job file; on failure the whole collected log is shown.
		assertTrue(folders.logOf(unpaid).contains("Publish Failed. Please check your plan expiration and try again."), "log: " + folders.log);
		assertNull(HotFolder.gallery("AP JSON Unpaid"));

		Server.get().setPaid(HotFolder.CUSTOMER, true);
		Path paid = folders.folder("wedding", "gallery.json", gallery("AP JSON Wedding")).resolve("gallery.json");
		folders.run(new JSONPublishJob(HotFolder.CUSTOMER, paid.toString()));
		assertEquals("ACTIVE", HotFolder.gallery("AP JSON Wedding").path("status").asText(), "log: " + folders.logOf(paid));
		Path archived = folders.archive.resolve(HotFolder.CUSTOMER).resolve("wedding");
		// The job folder was moved: it has a published.txt marker in the archive and no longer
		// exists in the hot folder.
		assertTrue(Files.exists(archived.resolve("published.txt")) && Files.notExists(paid.getParent()));
	}
}
