/*
 * Fixture shared by the auto publisher job tests. Its constructor creates temporary hot and
 * archive folders, points the auto publisher preferences at them, and starts collecting every
 * platform log message. Tests then write job folders under hot/IXD100, run a publish job through
 * the same queue the finder uses and wait for it, then read that job's log lines. Last, they query
 * the customer's documents on the server over REST. Each test makes its own instance, so
 * preferences always point at that test's folders.
 */
package com.ixdedor.client.tests.autopublisher.jobs;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixdedor.client.autopublisher.jobs.JobQueueManager;
import com.ixdedor.client.autopublisher.jobs.PublishJob;
import com.ixdedor.client.autopublisher.prefs.PreferenceManager;

/**
 * A fresh hot folder and archive folder set in the auto publisher's preferences, job folders made
 * in it for customer IXD100, the publish jobs run through the queue, what they logged, and the
 * galleries the stand-in server then holds.
 */
final class HotFolder {

	/**
	 * Customer code: job folders go under hot/IXD100 and archived ones under archive/IXD100.
	 */
	static final String CUSTOMER = "IXD100";

	final Path hot;
	final Path archive;
	final List<String> log = new ArrayList<>();
	/**
	 * Collects the message of every status logged by any plug-in; logOf picks out the lines of one
	 * job file.
	 */
	private final ILogListener listener = (status, plugin) -> log.add(status.getMessage());

	HotFolder() throws IOException {
		hot = Files.createTempDirectory("hot");
		archive = Files.createTempDirectory("archive");
		PreferenceManager.setHotFolder(hot.toString());
		PreferenceManager.setArchiveFolder(archive.toString());
		// Registered in the constructor, so messages from the first run are already captured.
		Platform.addLogListener(listener);
	}

	/** Writes a job folder of the customer holding the files given as name, content, name, content... */
	Path folder(String name, String... files) throws IOException {
		Path folder = Files.createDirectories(hot.resolve(CUSTOMER).resolve(name));
		// Files are given in name/content pairs, for example ("a.json", x, "b.json", y) writes two
		// files; an odd count throws on files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			Files.writeString(folder.resolve(files[i]), files[i + 1]);
		}
		return folder;
	}

	/** Queues the job as the finder does, waits for it and closes the dialogs a failed publish opens. */
	void run(PublishJob job) throws Exception {
		// Keyed by the job's file path, the same key the finder uses.
		JobQueueManager.getInstance().schedule(job.getFilePath(), job);
		job.join();
		// Also waits for every job of that family, so none are still running when the test
		// asserts.
		Job.getJobManager().join("IQ_JOB_FAMILY", null);
		closeErrorDialogs();
	}

	/** The log lines of a job file. */
	List<String> logOf(Path file) {
		List<String> lines = new ArrayList<>();
		for (String line : log) {
			// Log lines have the form "<path>: message". For
			// "/tmp/hot1/IXD100/unpaid/gallery.json: Publish Failed..." the path and the two
			// characters ": " are cut, leaving "Publish Failed...".
			if (line.startsWith(file.toString() + ": ")) {
				lines.add(line.substring(file.toString().length() + 2));
			}
		}
		return lines;
	}

	static void closeErrorDialogs() throws InterruptedException {
		// Gives a dialog that opens asynchronously half a second to appear; one that opens later
		// is not closed.
		Thread.sleep(500);
		// Shells are listed and closed only on the UI thread.
		Display.getDefault().syncExec(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if ("Unexpected Error".equals(shell.getText())) {
					shell.close();
				}
			}
		});
	}

	/** GET of a customer document from the stand-in server, as the studio account. */
	static JsonNode server(String path) throws Exception {
		// The same studio credentials the tests log in with, sent as HTTP Basic authorization.
		String auth = Base64.getEncoder().encodeToString("studio:studio-pass".getBytes(StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + System.getenv("IXDEDOR_PORT")
				+ "/publisher/rest/customer/" + CUSTOMER + "/" + path)).header("Authorization", "Basic " + auth).build();
		return new ObjectMapper().readTree(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
	}

	/** The customer's gallery on the server with that title, or null. */
	static JsonNode gallery(String title) throws Exception {
		// Returns the first gallery with exactly that title, or null when none matches.
		for (JsonNode g : server("gallery")) {
			if (title.equals(g.path("title").asText())) {
				return g;
			}
		}
		return null;
	}
}
