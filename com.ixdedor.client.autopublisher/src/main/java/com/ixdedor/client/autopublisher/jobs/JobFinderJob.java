/*
 * Scans one customer's hot folder and schedules a publish job for each ready subfolder. Subfolders
 * holding the published marker are skipped. A folder with exactly one JSON file and no CSV gets a
 * JSONPublishJob. A folder with exactly one CSV and no JSON gets a BatchCSVGalleryPublishJob when
 * the CSV name starts with "gallery" in any case, and a CSVPublishJob otherwise. Every other mix
 * of files is left alone. A path already held by JobQueueManager is not scheduled again, so
 * repeated scans do not queue the same file twice.
 */
package com.ixdedor.client.autopublisher.jobs;

import com.ixdedor.client.autopublisher.prefs.PreferenceManager;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JobFinderJob extends Job {

	/**
	 * Names the subfolder under the hot folder that is scanned, and is passed on to every job
	 * created.
	 */
	private String customerID;
	
	public JobFinderJob(String customerID, String studioName) {
		super(MessageFormat.format("Checking Jobs for {0} - {1}...", customerID, studioName));
		this.customerID = customerID;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Each customer has its own directory, named by the customer ID, under the configured hot
		// folder.
		File hotFolder = new File(PreferenceManager.getHotFolder(), customerID);
		if (hotFolder.exists()) {
			RegExFilenameFilter jsonFileFinder = new RegExFilenameFilter(RegExFilenameFilter.JSON_FILE);
			RegExFilenameFilter csvFileFinder = new RegExFilenameFilter(RegExFilenameFilter.CSV_FILE);
			// Only directories without published.txt are visited, so folders already handled are
			// passed over.
			for (File folder : hotFolder.listFiles(directoryFileNotContainingPublishedFilter)) {
				File[] jsonFile = folder.listFiles(jsonFileFinder);				
				File[] csvFile = folder.listFiles(csvFileFinder);				
				// The absolute path is both the queue key and the job's file path.
				// JobQueueManager's done listener relies on this to remove the entry.
				if ((csvFile.length == 0)
						&& (jsonFile.length == 1)
						&& !JobQueueManager.getInstance().contains(
								jsonFile[0].getAbsolutePath())) {
					PublishJob job = new JSONPublishJob(customerID, jsonFile[0].getAbsolutePath());
					JobQueueManager.getInstance().schedule(jsonFile[0].getAbsolutePath(), job);
				} else if ((csvFile.length == 1) && (jsonFile.length == 0)
								&& !JobQueueManager.getInstance().contains(csvFile[0].getAbsolutePath())) {
					// The prefix check runs on the lower-cased name, so "Gallery_2.csv" also
					// selects the batch job.
					if (csvFile[0].getName().toLowerCase().startsWith("gallery")) {
						PublishJob job = new BatchCSVGalleryPublishJob(customerID, csvFile[0].getAbsolutePath());
						JobQueueManager.getInstance().schedule(csvFile[0].getAbsolutePath(), job);
					} else {
						PublishJob job = new CSVPublishJob(customerID, csvFile[0].getAbsolutePath());
						JobQueueManager.getInstance().schedule(csvFile[0].getAbsolutePath(), job);
					}
				}
			}			
		}
		// The scan reports OK even when the hot folder is missing or nothing was scheduled.
		return Status.OK_STATUS;
	}

	/**
	 * Accepts a directory only when it holds no PublishJob.PUBLISHED file. Plain files are
	 * rejected.
	 */
	private static FileFilter directoryFileNotContainingPublishedFilter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) {
				return !new File(pathname, PublishJob.PUBLISHED).exists();
			}
			return false;
		}
		
	};
	
}
