/*
 * Background job that publishes a gallery configuration. Local wallpaper and watermark paths are
 * swapped for fixed server file names, and the config is serialized to JSON. It is created with
 * POST when its ID is 0, otherwise updated with PUT. Each image that pointed at an existing local
 * file is then resized to a size the server gives and uploaded with an MD5 header. run drives both
 * upload helpers, which share one structure and report progress through nested sub-monitors.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.session.IByteArrayStatusListener;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.WatermarkType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;
import com.ixdedor.common.imaging.ImageFactory;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;
import com.ixdedor.common.io.core.SerializeException;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.EncoderException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Copies the new gallery config to the server, and copies the watermark and wallpaper
 * to the server if necessary
 */
public class GalleryConfigPublishJob extends Job {

	private GalleryConfig galleryConfig;
	
	/**
	 * @param config
	 */
	public GalleryConfigPublishJob(GalleryConfig config) {
		super("Publishing Gallery Configuration...");
		this.galleryConfig = config;
	}

	@SuppressWarnings("unchecked")
	protected IStatus run(IProgressMonitor monitor) {
		// Both originals are declared outside the try so the finally block can still read them.
		String wallpaper = null;
		String watermark = null;
		// Set once the server holds the config and its images. Until then a failure puts the local
		// paths back.
		boolean saved = false;
		try {
			File watermarkFile = null;
			File wallpaperFile = null;
			
			// local image files that still need to be uploaded for the wallpaper and watermark
			wallpaper = galleryConfig.getWallpaper();
			watermark = galleryConfig.getWatermark();
			
			// Only a path naming an existing local file counts as a new upload; any other value is
			// serialized unchanged and nothing is uploaded for it.
			if(wallpaper != null && (new File(wallpaper).exists())){
				wallpaperFile = new File(wallpaper);
				String filename = new StringBuilder("wallpaper").append(IQUtils.getFileExtention(wallpaperFile.getName())).toString();
				// Before serializing, the config is rewritten to the file's server name, which is
				// wallpaper plus the local file's extension, so the JSON refers to the uploaded
				// file.
				galleryConfig.setWallpaper(filename);
			}
			// A watermark file is uploaded only for image watermarks; for any other type the
			// watermark value is left as it is.
			if (watermark != null && (galleryConfig.getWatermarkType() == WatermarkType.IMAGE) && (new File(watermark).exists())) {
				watermarkFile = new File(watermark);
				String filename = new StringBuilder("watermark").append(IQUtils.getFileExtention(watermarkFile.getName())).toString();
				galleryConfig.setWatermark(filename);
			}
			
			// the updated configuration
			String json = ItemSerializerDeserializerRegistry.INSTANCE.getSerializerDeserializer("json").serializeToString(
						new IOData(null, null, CommonURLProvider.URL_PUB_BASE), galleryConfig);

			// add/update the gallery configuration
			if (galleryConfig.getID() == 0) { // add
				// Creation must answer exactly 201. Any other code returns ERROR, and the finally
				// block puts the local paths back.
				IQRestHttpResponse response = ServerUtils.doServerPost(
						MessageFormat.format(UrlProvider.URL_GALLERY_CONFIG, CustomerManager.getInstance().getCustID()),
						json, "application/json; charset=UTF-8", null);
				if (response.getStatusCode() != 201) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Failed to publish gallery configuration",
							null);
				}

				// update the config ID with the one returned from the server
				String location = response.getHeaders().get("Location");
				// The new ID is the last path segment of the Location header; for example, a
				// Location ending in .../57 gives 57.
				location = location.substring(location.lastIndexOf("/") + 1);
				galleryConfig.setID(Utils.convertToInteger(location));
			}
			else { // update
				IQRestHttpResponse response = ServerUtils.doServerPut(MessageFormat.format(UrlProvider.URL_GALLERY_CONFIG_UPDATE, CustomerManager.getInstance().getCustID(),
					galleryConfig.getID()), json, "application/json; charset=UTF-8", null);
				// An update accepts any 2xx code, unlike creation, which requires exactly 201.
				if (response.getStatusCode() < 200 || response.getStatusCode() >= 300) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Failed to publish gallery configuration",
							null);
				}
			}

			// If any file uploading is necessary
			if (watermarkFile != null || wallpaperFile != null) {
				// The spec is fetched only after the config is saved, because its URL needs the
				// config ID, and a new config gets that ID only from the Location header.
				HashMap<String, Object> spec = requestPublishSpec(CustomerManager.getInstance().getCustID(),galleryConfig.getID());
				// upload the watermark
				if (watermarkFile != null) {
					// Each size is unboxed from the JSON map, so its key must be present with an
					// integer value whenever that image is uploaded.
					int watermarkSize = (Integer) spec.get("watermarkSize");
					IStatus status = uploadWatermark(monitor, watermarkFile, watermarkSize);
					// A failed watermark upload ends the job before the wallpaper is tried.
					if (!status.isOK()) return status;
				}
				
				// upload the wallpaper
				if (wallpaperFile != null) {
					int wallpaperSize = (Integer) spec.get("wallpaperSize");
					IStatus status = uploadWallpaper(monitor, wallpaperFile, wallpaperSize);
					if (!status.isOK()) return status;
				}	
			}
			saved = true;
		}
		catch (StatusException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Failed to publish gallery configuration", e);
		} catch (SerializeException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Failed to publish gallery configuration", e);
		} finally {
			// This also runs for the early returns inside the try, such as a non-201 create or a
			// failed upload, so those paths restore the paths too and a later run finds the local
			// files again.
			if (!saved) {
				galleryConfig.setWallpaper(wallpaper);
				galleryConfig.setWatermark(watermark);
			}
		}
		return Status.OK_STATUS;	}

	private IStatus uploadWatermark(IProgressMonitor mainMonitor, File watermarkFile, int size) {
		try {
			// Each upload takes 10 ticks of the job's monitor, split here into 30 units: 10 for
			// reading, resizing and hashing, and 10 for the byte transfer.
			SubProgressMonitor monitor = new SubProgressMonitor(mainMonitor, 10);
			monitor.beginTask("Uploading Watermark", 30);

			// This is the same name run stored in the config, so the uploaded file matches it; it
			// is URL-encoded here because it is placed in the URL.
			String filename = new StringBuilder("watermark").append(IQUtils.getFileExtention(watermarkFile.getName())).toString();
			filename = ServerUtils.urlEncode(filename);

			// the upload URL for the watermark image
			String url = MessageFormat.format(UrlProvider.URL_GALLERY_CONFIG_UPLOAD_WATERMARK, CustomerManager.getInstance()
					.getCustID(), galleryConfig.getID(), filename);

			// Grab the image file bytes, resize the image, create the MD5
			byte[] imageBytes = IQImage.getFileAsByteArray(watermarkFile);
			try {
				// The image is resized to the single watermarkSize value from the spec.
				imageBytes = ImageFactory.newBuilder().resizeImage(size).applyTo(imageBytes);
			} catch (ImageException e) {
				return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Watermark File", e);
			}

			// The checksum covers the resized bytes, which are exactly the payload sent.
			String md5 = IQUtils.getMD5(imageBytes);

			// Create our upload headers
			Map<String, String> uploadHeaders = new HashMap<String, String>();
			uploadHeaders.put("x-iq-etag", md5);
			uploadHeaders.put("Content-Type",
					new StringBuilder("image/").append(IQUtils.getContentType(filename)).toString());

			monitor.worked(10);

			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 10);
			// The transfer sub-task is sized in bytes so the listener can report each written
			// chunk directly as work.
			final int totalSize = imageBytes.length;
			subMonitor.beginTask("", totalSize);
	
			final SubProgressMonitor fMonitor = subMonitor;
			
			IByteArrayStatusListener listener = new IByteArrayStatusListener() {
				
				public void byteWritten(long written, long totalWritten){
				    // Kilobyte figures use integer division; for example, 150000 bytes shows as
				    // 146kb.
				    fMonitor.subTask(MessageFormat.format("Uploaded {0}kb of {1}kb", totalWritten/1024, totalSize/1024));
				    fMonitor.worked((int)written);
				}
			};
			
			IQRestHttpResponse response = ServerUtils.doServerPut(url, uploadHeaders, imageBytes, listener);

			// Only status 200 counts as a successful upload.
			if (response.getStatusCode() != 200) {
				return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Watermark File");
			}
			// Cancellation and normal completion both end in OK here, because the upload has
			// already succeeded by this point.
			if (monitor.isCanceled()) return Status.OK_STATUS;
		} catch (EncoderException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Watermark File", e);
		} catch (StatusException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Watermark File", e);
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Watermark File", e);
		}

		return Status.OK_STATUS;
	}
	
	
	private IStatus uploadWallpaper(IProgressMonitor mainMonitor, File wallpaperFile, int size) {
		try {
			// The wallpaper upload follows the same steps as the watermark upload, using
			// wallpaperSize and the wallpaper upload URL.
			SubProgressMonitor monitor = new SubProgressMonitor(mainMonitor, 10);
			monitor.beginTask("Uploading Wallpaper", 30);

			String filename = new StringBuilder("wallpaper").append(IQUtils.getFileExtention(wallpaperFile.getName())).toString();
			filename = ServerUtils.urlEncode(filename);

			// the upload URL for the wallpaper image
			String url = MessageFormat.format(UrlProvider.URL_GALLERY_CONFIG_UPLOAD_WALLPAPER, CustomerManager.getInstance()
					.getCustID(), galleryConfig.getID(), filename);

			// Grab the image file bytes, resize the image, create the MD5
			byte[] imageBytes = IQImage.getFileAsByteArray(wallpaperFile);
			try {
				imageBytes = ImageFactory.newBuilder().resizeImage(size).applyTo(imageBytes);
			} catch (ImageException e) {
				return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Wallpaper File", e);
			}

			String md5 = IQUtils.getMD5(imageBytes);

			// Create our upload headers
			Map<String, String> uploadHeaders = new HashMap<String, String>();
			uploadHeaders.put("x-iq-etag", md5);
			uploadHeaders.put("Content-Type", new StringBuilder("image/").append(IQUtils.getContentType(filename)).toString());

			monitor.worked(10);

			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 10);
			final int totalSize = imageBytes.length;
			subMonitor.beginTask("", totalSize);
	
			final SubProgressMonitor fMonitor = subMonitor;
			
			IByteArrayStatusListener listener = new IByteArrayStatusListener() {
				
				public void byteWritten(long written, long totalWritten){
				    fMonitor.subTask(MessageFormat.format("Uploaded {0}kb of {1}kb", totalWritten/1024, totalSize/1024));
				    fMonitor.worked((int)written);
				}
			};
			
			IQRestHttpResponse response = ServerUtils.doServerPut(url, uploadHeaders, imageBytes, listener);

			// A non-200 reply makes run stop and put the config's local paths back.
			if (response.getStatusCode() != 200) {
				return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Wallpaper File");
			}
			if (monitor.isCanceled()) return Status.OK_STATUS;
		} catch (EncoderException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Wallpaper File", e);
		} catch (StatusException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Wallpaper File", e);
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Error Processing Wallpaper File", e);
		}

		return Status.OK_STATUS;
	}
	
	
	/**
	 * Requests the specification for processing from the server 
	 * 
	 * @throws StatusException
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> requestPublishSpec(String custID, int id) throws StatusException {

		// The reply body is parsed as JSON into the map from which run reads watermarkSize and
		// wallpaperSize.
		IQRestHttpResponse response = ServerUtils.doServerGet(MessageFormat.format(UrlProvider.URL_GALLERY_CONFIG_SPEC, custID, id));
		HashMap<String, Object> responseMap = Utils.getMapFromJsonString(response.getResponse());
		return responseMap;
	}
}
