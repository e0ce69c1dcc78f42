/*
 * Validates and publishes a gallery described by one JSON file in a hot-folder subfolder. The file
 * is deserialized into an OfflineGalleryReference and its image names are made absolute against
 * the folder. Each referenced gallery config, price sheet, custom data spec and marketing campaign
 * is then looked up after a blocking refresh of its manager. Any missing item ends the job with an
 * ERROR status before anything is created. Otherwise the gallery is created and published, and the
 * method waits until the publish job started by GalleryManager has finished.
 */
package com.ixdedor.client.autopublisher.jobs;

import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.client.publisher.utils.server.MarketingCampaignManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.publisher.common.core.CustomDataSpec;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Publishes a JSON gallery.
 * 
 */
public class JSONPublishJob extends PublishJob {

	/**
	 * Set from the publish job's running callback. proccessFile polls it until it is non-null and
	 * then joins that job.
	 */
	private Job mainPublishJob = null;

	public JSONPublishJob(String customerID, String filePath) {
		super(customerID, filePath);
	}

	@Override
	protected IStatus proccessFile(IProgressMonitor monitor, File parentFolder, File processingFile) 
			throws IOException, InterruptedException {
		
		// Image names in the JSON are resolved against parentFolder, the subfolder holding the
		// file, so fixImagePaths must run before publishing.
		String fileContents = IQUtils.readFileToString(processingFile);
		OfflineGalleryReference offlineEvent = (OfflineGalleryReference) Utils.deserialize(OfflineGalleryReference.class, fileContents);
		fixImagePaths(offlineEvent, parentFolder);
		
		// Validate that all CustomDataSpecs, PriceSheets, VandoSettings exist
		StandardGallery gallery = offlineEvent.getGallery();
		// Each lookup below runs only when the gallery references that item. The fetch call blocks
		// until the manager reports a refresh, so the lookup sees current server data.
		if (gallery.getGalleryConfigHandle() != null) {
			fetchJobTemplates();
			GalleryConfig galleryConfig = GalleryConfigManager.getInstance().getGalleryConfig(
					gallery.getGalleryConfigHandle());
			// Returning a non-OK status makes PublishJob.run skip writing the published marker and
			// skip archiving, so the folder stays in the hot folder.
			if (galleryConfig == null) {
				return new Status(
						IStatus.ERROR,
						"com.ixdedor.client.autopublisher",
						MessageFormat.format("Vando Settings with ID ''{0}'' not found.",
								((gallery.getGalleryConfigHandle().getIdentifier()))));
			}
		}
		// A price sheet ID of 0 means none is attached, so no fetch or check is made.
		if (offlineEvent.getPriceSheetID() != 0) {
			fetchPriceSheets();
			PriceSheet priceSheet = PriceSheetManager.getInstance().getPriceSheet(offlineEvent.getPriceSheetID());
			if (priceSheet == null) {
				// The number pattern '#' prints the ID without grouping separators, so 12345 is
				// shown as 12345 and not 12,345.
				return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher", MessageFormat.format(
						"Pricesheet with ID ''{0,number,#}'' not found.", offlineEvent.getPriceSheetID()));
			}
		}
		if (gallery.getCustomDataSpecHandle() != null) {
			fetchCustomDataSpec();
			CustomDataSpec spec = CustomDataSpecManager.getInstance().getSpec(
					gallery.getCustomDataSpecHandle());
			if (spec == null) {
				return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher", MessageFormat.format(
						"Custom Data Fields with ID ''{0}'' not found.", gallery.getCustomDataSpecHandle().getIdentifier()));
			}
		}
		if (gallery.getMarketingCampaignHandle() != null) {
			fetchMarketingCampaign();
			MarketingCampaign campaign = MarketingCampaignManager.getInstance().getCampaign(
					gallery.getMarketingCampaignHandle());
			if (campaign == null) {
				return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher", MessageFormat.format(
						"Marketing Campaign with ID ''{0}'' not found.", gallery.getMarketingCampaignHandle().getIdentifier()));
			}
		}
		
		// Publish gallery
		GalleryManager.getInstance().createOfflineGallery(offlineEvent, false);
		// The initial status depends on the price sheet: an ID above 0, for example 7, gives
		// ACTIVE, while 0 gives PENDING.
		GalleryManager.getInstance().publishGallery(offlineEvent, false, false,
				(offlineEvent.getPriceSheetID() > 0 ? GalleryStatus.ACTIVE : GalleryStatus.PENDING),
				new JobChangeAdapter() {
					
					@Override
					public void running(IJobChangeEvent event) {
						// Captures the job that GalleryManager scheduled, so the calling thread
						// can wait on it.
						mainPublishJob = event.getJob();
					}

					@Override
					public void done(IJobChangeEvent event) {
						// The publish job's own result is reported only here, in the log for this
						// file's path.
						log(event.getResult());
					}

				});
		// Spins in 2 ms steps until the running callback has fired. join then blocks until the
		// publish job is done.
		while (mainPublishJob == null) {
			Thread.sleep(2);
		}
		mainPublishJob.join();
		// OK is returned once the publish job has finished; its own result is only logged by the
		// done callback.
		return Status.OK_STATUS;
	}

}
