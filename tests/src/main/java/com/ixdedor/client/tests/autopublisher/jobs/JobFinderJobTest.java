/*
 * Presses "Run Now" in the auto publisher view and checks which job folders the finder queued.
 * Folder "one" holds a single JSON file and must be published and archived. Folder "two" holds two
 * JSON files and must be left untouched, with no gallery made from it. The test waits first for
 * the finder job, then for the publish family, then for "IQ_JOB_FAMILY". Finder jobs come first
 * because they queue the publish jobs; joining the publish family earlier could return before
 * anything was queued.
 */
package com.ixdedor.client.tests.autopublisher.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.SWT;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.autopublisher.AutoPublisherView;
import com.ixdedor.client.autopublisher.jobs.JobFinderJob;
import com.ixdedor.client.autopublisher.jobs.PublishJob;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.Server;
import com.ixdedor.client.tests.UI;

/** "Run Now" scans the customer's hot folder and queues the job folders the finder accepts. */
class JobFinderJobTest {

	@Test
	void runNowPublishesAOneJsonFolderAndSkipsAFolderWithTwoJsonFiles() throws Exception {
		IWorkbenchWindow window = Login.as("studio", "studio-pass");
		HotFolder folders = new HotFolder();
		Server.get().setPaid(HotFolder.CUSTOMER, true);
		Path one = folders.folder("one", "gallery.json", JSONPublishJobTest.gallery("AP Finder One"));
		// Two JSON files in one folder are the case the finder is expected to skip.
		Path two = folders.folder("two", "a.json", JSONPublishJobTest.gallery("AP Finder A"), "b.json", JSONPublishJobTest.gallery("AP Finder B"));

		UI.sync(() -> {
			Composite view = (Composite) window.getService(EPartService.class).findPart(AutoPublisherView.ID).getWidget();
			// Sends the event to every button labelled "Run Now", not only the first.
			for (Button button : Login.controls(view, Button.class)) {
				if ("Run Now".equals(button.getText())) {
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
			return null;
		});
		// find(null) lists all jobs; only finder jobs are joined here.
		for (Job job : Job.getJobManager().find(null)) {
			if (job instanceof JobFinderJob) {
				job.join();
			}
		}
		Job.getJobManager().join(PublishJob.AUTO_PUBLISH_FAMILY, null);
		Job.getJobManager().join("IQ_JOB_FAMILY", null);
		// Closes any "Unexpected Error" dialog a failed publish opened.
		HotFolder.closeErrorDialogs();

		assertTrue(Files.exists(folders.archive.resolve(HotFolder.CUSTOMER).resolve("one").resolve("published.txt")) && Files.notExists(one));
		// Folder two stays in the hot folder with its files and no published.txt.
		assertTrue(Files.exists(two.resolve("a.json")) && Files.notExists(two.resolve("published.txt")));
		// Only gallery A is checked to be absent; gallery One must exist.
		assertTrue(HotFolder.gallery("AP Finder A") == null && HotFolder.gallery("AP Finder One") != null);
	}
}
