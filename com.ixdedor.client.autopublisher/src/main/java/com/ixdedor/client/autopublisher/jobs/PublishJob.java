/*
 * Base class for the autopublisher's jobs. run makes the job's customer current and closes the
 * previous customer's session when the customer changes. It then calls the subclass's proccessFile
 * for a file whose folder has no published marker. On an OK result it writes published.txt and
 * moves the folder to the customer's archive directory. The session is closed and importer
 * settings are cleared after every run. One scheduling rule is shared by all instances, so publish
 * jobs run one at a time. The fetch helpers block a subclass until a server data manager signals a
 * refresh.
 */
package com.ixdedor.client.autopublisher.jobs;

import com.ixdedor.client.autopublisher.Logging;
import com.ixdedor.client.autopublisher.prefs.PreferenceManager;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.client.publisher.ui.wizards.subjects.SubjectImporterSettings;
import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.utils.server.MarketingCampaignManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.publisher.common.core.GalleryGroup;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Super class for all of the publish Jobs
 * 
 */
public abstract class PublishJob extends Job {
	
	/**
	 * belongsTo matches only this instance, so job manager calls made with this family object
	 * reach every publish job.
	 */
	public static final Object AUTO_PUBLISH_FAMILY = new Object();
	
	/**
	 * Marker file written to a processed folder. Its presence makes JobFinderJob skip the folder
	 * and makes run skip processing.
	 */
	static final String PUBLISHED = "published.txt";
	
	private String customerID;
	private String filePath;

	// Used to track when a fetch of data is done when validating before publish.
	protected Object psObject = null;
	/**
	 * Each flag pairs with one helper: psObject with fetchPriceSheets, cdObject with
	 * fetchCustomDataSpec, mObject with fetchMarketingCampaign, and jObject with
	 * fetchJobTemplates. A helper stops waiting once its flag is non-null.
	 */
	protected Object cdObject = null;
	protected Object mObject = null;
	protected Object jObject = null;
	
	/**
	 * The rule conflicts only with itself, and every PublishJob sets this single instance. The job
	 * manager therefore never runs two publish jobs at once, so the customer switching in run
	 * never overlaps.
	 */
	private static ISchedulingRule schedulingRule = new ISchedulingRule() {
		
		@Override
		public boolean contains(ISchedulingRule rule) {
			if (this == rule) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (this == rule) {
				return true;
			}
			return false;
		}
	}; 
	
	public PublishJob(String customerID, String filePath) {
		super("Processing gallery for " + customerID + "...");
		this.customerID = customerID;
		this.filePath = filePath;
		// Sharing the static rule serializes this job with all other publish jobs.
		setRule(schedulingRule);

		// Suppress the gallery no-images warning
		IQPrefManager.getInstance(customerID).setSuppressGalleryNoImagesWarning(true);

	}

	@Override
	public boolean belongsTo(Object family) {
		if (AUTO_PUBLISH_FAMILY == family) {
			return true;
		}
		return false;
	}

	public String getCustomerID() {
		return customerID;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// Can be null on first job
		if (CustomerManager.getInstance().getCustID() != null
				&& !CustomerManager.getInstance().getCustID().equals(customerID)) {

			// Reset customer info for the next Job
			try {
				// A different customer was current, so its session and importer settings are
				// dropped before this customer takes over.
				IQSessionManager.getInstance().close();
			} catch (IOException e) {
				// Ignore
			}
			SubjectImporterSettings.clearInstance();
		}

		// The current customer is set before getCustomer, which then returns the record for this
		// ID, or null if it is not found.
		CustomerManager.getInstance().setCustID(customerID);
		IQPrefManager.getInstance(customerID);

		Customer customer = CustomerManager.getInstance().getCustomer();
		try {
			if (customer == null) {
				// A missing customer is only logged. The method then falls through and returns OK
				// without touching the file.
				log(new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher",
						"Could not process the file, check Customer ID and Password and try again."));
			} else {
				File processingFile = new File(filePath);

				monitor.beginTask("Processing File", 10);
				// If the file is gone or the folder is already marked, nothing is processed and OK
				// is returned at the end.
				if (CustomerManager.getInstance().getCustID().equals(customerID) && processingFile.exists()) {
					IStatus status = null;
					File parentFolder = processingFile.getParentFile();
					// If it has been processed before, dont process again...
					if (!(new File(parentFolder, PUBLISHED).exists())) {
						// Process the file
						status = proccessFile(monitor, parentFolder, processingFile);
						// Only an OK status marks the folder as published and archives it. Any
						// other status leaves the folder in place for the next scan.
						if (status.isOK()) {
							handlePostPublished(parentFolder);
							// Archives are grouped per customer, for example
							// <archive>/<customerID>/<folderName>.
							File archiveFolder = new File(PreferenceManager.getArchiveFolder(), customerID);
							if (!archiveFolder.exists()) {
								archiveFolder.mkdirs();
							}
							// Moves the whole job folder, including the marker just written.
							parentFolder.renameTo(new File(archiveFolder, parentFolder.getName()));
						}
						monitor.done();
						return status;
					}
				}
			}

		} catch (IOException e) {
			// IO or interrupt failures become ERROR statuses. The folder stays unmarked, and once
			// JobQueueManager drops the entry a later scan schedules it again.
			return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher", "Error Publishing", e);
		} catch (InterruptedException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher", "Error Publishing", e);
		} finally {
			try {
				// Runs after every outcome, so no session remains open between jobs.
				IQSessionManager.getInstance().close();
			} catch (IOException e) {
				// Ignore
			}
			SubjectImporterSettings.clearInstance();
		}

		monitor.done();
		return Status.OK_STATUS;
	}

	
	/**
	 * Subclasses do the actual publishing. Returning OK tells run to mark and archive the folder.
	 */
	protected abstract IStatus proccessFile(IProgressMonitor monitor, File parentFolder, File processingFile) 
			throws IOException, InterruptedException;

	/**
	 * Used to fix image paths for JSON and batch CSV galleries.
	 *  
	 * @param ref
	 * @param folder
	 */
	protected void fixImagePaths(OfflineGalleryReference ref, File folder) {
		// Replaces each image name that exists as a file in folder with its absolute path, and
		// keeps names that are not found unchanged. For example, "a.jpg" becomes /hot/C1/evt/a.jpg
		// when that file exists.
		StandardGallery ev = ref.getGallery();
		
		// Find Welcome Image
		String welcomeImage = ev.getWelcomeImage();
		if (welcomeImage != null && (!"".equals(welcomeImage)) 
				&& (new File(folder, welcomeImage).exists())) {
			ev.setWelcomeImage(new File(folder, welcomeImage).getAbsolutePath());
		}
				
		// Find Group Images
		List<GalleryGroup> groups = ev.getGroups();
		for (GalleryGroup group : groups) {
			// The new list is filled first and then swapped into the group's own list, so the
			// group object keeps its identity.
			ArrayList<String> images = new ArrayList<String>(
					group.getImageCount());
			for (String image : group) {
				File imageFile = new File(folder, image);
				images.add((imageFile.exists()) ? imageFile.getAbsolutePath()
						: image);
			}
			group.getImages().clear();
			group.getImages().addAll(images);
		}

		// Find Subject Images
		if (ev.getGalleryType() == GalleryType.SUBJECT) {
			List<Subject> subjects = ((SubjectGallery) ev).getSubjects();
			for (Subject sd : subjects) {
				ArrayList<String> images = new ArrayList<String>();
				for (String image : sd.getImages()) {
					File imageFile = new File(folder, image);
					images.add((imageFile.exists()) ? imageFile
							.getAbsolutePath() : image);
				}
				sd.getImages().clear();
				sd.getImages().addAll(images);
			}
		}
	}
	
	protected void handlePostPublished(File parentFolder) {
		try {
			// The marker holds the publish time in US date-time format. Write failures are
			// ignored.
			FileWriter writer = new FileWriter(new File(parentFolder, PUBLISHED));
			try {
				writer.append(CommonFormats.US_DATETIME_FORMAT.format(new Date()));
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// Ignore
		}
	}

	protected void log(IStatus status) {
		// Entries are keyed by the processed file's path.
		Logging.getInstance().log(filePath, status);
	}
		
	/**
	 * Registers a listener, triggers a refresh, then polls the flag every two seconds until the
	 * listener sets it, and finally unregisters. An interrupt ends the wait early with a stack
	 * trace.
	 */
	protected void fetchPriceSheets() {
		PriceSheetManager.PricesheetManagerUpdateListener listener = new PriceSheetManager.PricesheetManagerUpdateListener() {
			@Override
			public void handlePricesheetManagerUpdate() {
				psObject = new Object();
			}
		};
		PriceSheetManager.getInstance().addListener(listener);
		PriceSheetManager.getInstance().refresh();
		try {
			while (psObject == null) {
				Thread.sleep(2000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		PriceSheetManager.getInstance().removeListener(listener);
	}
	
	protected void fetchCustomDataSpec() {
		CustomDataSpecManager.ICustomDataSpecUpdateListener listener = new CustomDataSpecManager.ICustomDataSpecUpdateListener() {
			@Override
			public void handleCustomDataSpecUpdate() {
				cdObject = new Object();
			}
		};
		CustomDataSpecManager.getInstance().addListener(listener);
		CustomDataSpecManager.getInstance().refresh();
		try {
			while (cdObject == null) {
				Thread.sleep(2000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CustomDataSpecManager.getInstance().removeListener(listener);
	}
	
	protected void fetchMarketingCampaign() {
		MarketingCampaignManager.MarketingCampaignManagerUpdateListener listener = new MarketingCampaignManager.MarketingCampaignManagerUpdateListener() {
			public void handleMarketingCampaignManagerUpdate() {
				mObject = new Object();
			}
		};
		// Here the listener goes straight to refresh instead of addListener, and no removal call
		// follows.
		MarketingCampaignManager.getInstance().refresh(listener);
		try {
			while (mObject == null) {
				Thread.sleep(2000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the gallery configs that JSONPublishJob looks up by handle, using the same
	 * wait-for-flag pattern as the other fetch helpers.
	 */
	protected void fetchJobTemplates() {
		GalleryConfigManager.IGalleryConfigUpdateListener listener = new GalleryConfigManager.IGalleryConfigUpdateListener() {
			public void handleGalleryConfigUpdate() {
				jObject = new Object();
			}
		};
		GalleryConfigManager.getInstance().addListener(listener);
		GalleryConfigManager.getInstance().refresh();
		try {
			while (jObject == null) {
				Thread.sleep(2000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		GalleryConfigManager.getInstance().removeListener(listener);
	}
	
}
