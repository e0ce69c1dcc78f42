/*
 * Publishes two galleries from one gallery CSV in a job folder and checks the result on the
 * server. Each data row under the header describes one gallery. The "Subject" row is expected to
 * become a SubjectGallery, and both galleries are expected to end ACTIVE. Afterwards the job
 * folder is expected in the archive with a published.txt marker.
 */
package com.ixdedor.client.tests.autopublisher.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixdedor.client.autopublisher.jobs.BatchCSVGalleryPublishJob;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.Server;

/** A batch of galleries published from a gallery*.csv. */
class BatchCSVGalleryPublishJobTest {

	@Test
	void publishesOneActiveGalleryPerRow() throws Exception {
		Login.as("studio", "studio-pass");
		HotFolder folders = new HotFolder();
		// The customer's plan is marked paid; JSONPublishJobTest shows that an unpaid plan ends in
		// a failed publish.
		Server.get().setPaid(HotFolder.CUSTOMER, true);
		Path csv = folders.folder("fall", "gallery_fall.csv",
				"Type,Date,Title,Job Type,Pre-Order,Greenscreen,Keyword,Password,Expiration,Job Template,Price Sheet,Custom Data,Marketing,Welcome Message,Welcome Image\n"
				+ "Standard,11-20-2026,AP Batch Soccer,Sport,false,false,APB1,,,300,100,,,Welcome to the season,\n"
				+ "Subject,11-21-2026,AP Batch Seniors,Senior,true,false,APB2,secret,12-31-2027,300,100,310,330,,\n")
				.resolve("gallery_fall.csv");

		folders.run(new BatchCSVGalleryPublishJob(HotFolder.CUSTOMER, csv.toString()));

		JsonNode soccer = HotFolder.gallery("AP Batch Soccer");
		JsonNode seniors = HotFolder.gallery("AP Batch Seniors");
		// If the soccer gallery is missing, "ACTIVE" is compared with the job's log lines instead,
		// so the failure message shows why the publish did not happen.
		assertEquals("ACTIVE", soccer == null ? folders.logOf(csv).toString() : soccer.path("status").asText());
		assertEquals("ACTIVE", seniors.path("status").asText());
		assertEquals("SubjectGallery", seniors.path("@type").asText());
		// published.txt in the archive copy of the job folder marks a finished publish.
		assertTrue(Files.exists(folders.archive.resolve(HotFolder.CUSTOMER).resolve("fall").resolve("published.txt")));
	}
}
