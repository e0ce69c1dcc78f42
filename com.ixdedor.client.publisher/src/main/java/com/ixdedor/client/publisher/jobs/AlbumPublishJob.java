package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.exception.PublishException;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.album.Album;
import com.ixdedor.common.core.data.album.AlbumPage;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;
import com.ixdedor.common.imaging.ImageFactory;
import com.ixdedor.common.imaging.SplitData;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Publishes an album in four steps: pad the pages with blanks, send the album to the server with
 * generated filenames, upload every page at each size in sizes, then ask the server to put the
 * album live. It runs under the shared static SingleJobSchedulingRule instance.
 */
public class AlbumPublishJob extends Job {

	// Marker for a blank page used to pad the album before upload
	private static final String BLANK_IMAGE = "BLANK_IMAGE";

	// Image sizes to create, large first, then small.
	protected static final int[] sizes = { 700, 390 };

	// Inputs
	protected final boolean generateNewId;
	protected final String custID;
	protected Album album;

	// Upload stuff
	protected String uploadDir, fullSizeDir;


	/**
	 * Creates a new AlbumPublishJob.
	 * @param album The Album object to publish to the server
	 * @param generateNewId When true, the album is posted as a new album; otherwise the existing album is updated
	 */
	public AlbumPublishJob(Album album, boolean generateNewId) {
		// The album is read here for the job name, so it must not be null.
		super("Album Publish: " + album.getTitle());
		setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
		this.album = album;
		this.generateNewId = generateNewId;
		// The customer ID is captured once, at construction; a later change of customer does not
		// affect a job that is already built.
		custID = CustomerManager.getInstance().getCustID();
	}

	@Override
	public boolean belongsTo(Object family) {
		return "IQ_JOB_FAMILY".equals(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// Three units per size for each page, plus three for the album-level steps
		monitor.beginTask("Image Preparation", album.getAlbumPages().size() * sizes.length * 3 + 3);

		try {
			// Add blank image page at the start if the album doesn't start on page 1
			if (album.getStartPage() > 1) {
				// Blank pages are inserted into the caller's album itself and remain there after
				// the job ends.
				album.getAlbumPages().add(0, new AlbumPage(BLANK_IMAGE));
			}
			// Add blank image page to end to make total album images even
			if (album.getImageCount() % 2 != 0) {
				album.getAlbumPages().add(new AlbumPage(BLANK_IMAGE));
			}
			monitor.worked(1);

			checkCanceled(monitor);

			// Need to convert local paths to relative potential new filenames before upload
			// Store off original and cloned and cleaned list (we don't want to alter the
			// original album object)
			List<AlbumPage> cleanedPages = cleanImagePaths();
			// Copy before clearing, since clear() empties the same list the album holds.
			List<AlbumPage> origPages = new ArrayList<AlbumPage>(album.getAlbumPages());
			album.getAlbumPages().clear();
			album.getAlbumPages().addAll(cleanedPages);

			// Ask the server to create generate a new album or update an existing album call.
			// The data passed to server is the same in either case.
			IQRestHttpResponse response;
			String url;
			try {
			if (generateNewId) {
				url = MessageFormat.format(UrlProvider.URL_ALBUM, custID);
				response = ServerUtils.doServerPost(url, Utils.serializeToString(album));
			} else {
				url = MessageFormat.format(UrlProvider.URL_ALBUM, custID) + "/" + album.getFolder();
				response = ServerUtils.doServerPut(url, Utils.serializeToString(album));
			}

			// Process the response
			processServerResponse(response);
			checkCanceled(monitor);
			monitor.worked(1);
			} finally {
			// Need to restore our original paths back to the client copy of the album so
			// that the UI will work
			album.getAlbumPages().clear();
			album.getAlbumPages().addAll(origPages);
			}

			// For each album page (original image) create the sized images and upload them
			String monitorTaskName = "Preparing image ({0} of " + album.getAlbumPages().size() + "): {1}";
			AlbumPage page;
			// The numbering must advance exactly as in cleanImagePaths: one per page and two per
			// split page. Otherwise uploads go to filenames the server was not told about. For
			// pages A, B (split) and C, the files are A=00001, B=00002/00003 and C=00004.
			int pageNo = 1;
			for (int i = 0; i < album.getAlbumPages().size(); i++) {

				page = album.getAlbumPages().get(i);

				// i + 1 counts source pages, not generated file numbers.
				monitor.setTaskName(MessageFormat.format(monitorTaskName, Integer.toString(i + 1), IQUtils.getFileName(page.getImage())));
				uploadAlbumPage(monitor, page, pageNo);
				
				pageNo++;
				if(page.isSplit()){
					pageNo++;
				}
				
				checkCanceled(monitor);
			}

			checkCanceled(monitor);

			// All images processed and up loaded. Now Ask the server to put the album Live
			// (Since all images are uploaded).
			url = MessageFormat.format(UrlProvider.URL_ALBUM_ACTIVATE, custID, album.getFolder());
			// Activation is sent only after every page has uploaded; a cancel or failure before
			// this leaves the album not live.
			response = ServerUtils.doServerPut(url, "");

			// Process that response
			processServerResponse(response);
			monitor.worked(1);

		} catch (OperationCanceledException e) {
			return Status.CANCEL_STATUS;
		} catch (PublishException e) {
			return errorStatus(e);
		} catch (StatusException e) {
			// Server-call failures are reported with status code -3.
			return errorStatus(new PublishException(-3, e));
		} finally {
			// The finally block always runs, on success, cancel or failure, so a GC job is always
			// scheduled and the monitor is always closed.
			Job gcJob = new Job("Garbage Collect") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					System.gc();
					return Status.OK_STATUS;
				}
			};
			gcJob.schedule();
			monitor.done();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Uploads one source page. A split page fills generated numbers pageNo and pageNo + 1. Each
	 * page reports 2 progress units on success, or 3 when its source file is missing.
	 */
	protected void uploadAlbumPage(IProgressMonitor monitor, AlbumPage page, int pageNo) throws PublishException, StatusException {
		byte[] imageBytes = null;
		try {

			// Read in the main buffer.
			if(BLANK_IMAGE.equals(page.getImage())){
				// The blank marker becomes a generated image of sizes[0] by sizes[0] (700 by 700).
				imageBytes = IQImage.GetBlackImage(sizes[0], sizes[0]);
			} else {
				File srcFile = new File(page.getImage());
				if (!srcFile.exists()) {
					// The page's share of progress is reported before the whole job fails.
					monitor.worked(3);
					throw new PublishException(-2, "Source image not available: " + srcFile.getName());
				}
				imageBytes = IQImage.getFileAsByteArray(srcFile);
			}
			
			monitor.subTask("Resizing Image...");
			checkCanceled(monitor);
			 
			SplitData splitData = null;
			
			// Resize images
			if(page.isSplit()){
				splitData = IQImage.getSplitAndRescaleImage(imageBytes, sizes[0]);
				// Upload slots for both halves are requested before any bytes are sent.
				splitData.setLeftUploadMap(getUploadResponseMap(pageNo));
				splitData.setRightUploadMap(getUploadResponseMap(pageNo+1));
			} else {
				imageBytes = ImageFactory.jpegBuilder().resizeImage(sizes[0]).applyTo(imageBytes);
			}
			
			checkCanceled(monitor);

			// Upload images
			monitor.subTask("Uploading Image...");
			if(splitData == null){
				HashMap<String, Object> uploadResponseMap = getUploadResponseMap(pageNo);
				uploadImage(imageBytes, (Map<String, Object>) uploadResponseMap.get("large"));
				monitor.worked(1);
				
				checkCanceled(monitor);
				
				// The small image is scaled from the already-resized large bytes, not from the
				// source file.
				ImageFactory imageFactory = ImageFactory.jpegBuilder().resizeImage(sizes[1]);
				imageBytes = imageFactory.applyTo(imageBytes);
				
				checkCanceled(monitor);
				
				uploadImage(imageBytes, (Map<String, Object>) uploadResponseMap.get("small"));
			} else {
				uploadImage(splitData.getLeft(), (Map<String, Object>) splitData.getLeftUploadMap().get("large"));
				
				// One factory is reused for both halves.
				ImageFactory imageFactory = ImageFactory.jpegBuilder().resizeImage(sizes[1]);
				imageBytes = imageFactory.applyTo(splitData.getLeft());
				
				uploadImage(imageBytes, (Map<String, Object>) splitData.getLeftUploadMap().get("small"));
				monitor.worked(1);
				
				checkCanceled(monitor);
				
				uploadImage(splitData.getRight(), (Map<String, Object>) splitData.getRightUploadMap().get("large"));
				
				imageBytes = imageFactory.applyTo(splitData.getRight());
				
				uploadImage(imageBytes, (Map<String, Object>) splitData.getRightUploadMap().get("small"));
			}
			
			monitor.worked(1);

			checkCanceled(monitor);

		} catch (ImageException e) {
			PublishException ex = new PublishException("Error Processing Image: " + page.getImage(), e);
			// Image problems map to -2 and I/O problems to -3, matching the codes used in run.
			ex.setStatusCode(-2);
			throw ex;
		} catch (IOException e) {
			PublishException ex = new PublishException("Inernal error: " + page.getImage(), e);
			ex.setStatusCode(-3);
			throw ex;
		} 
	}
	
	/**
	 * Reserves an upload slot for one generated filename. The reply is expected to hold "large"
	 * and "small" maps, each with "upload-url" and "http-headers". Only 200 is accepted here,
	 * whereas processServerResponse also accepts 201.
	 */
	private HashMap<String, Object> getUploadResponseMap(int pageNo) throws IOException, StatusException, PublishException{
		String url = MessageFormat.format(UrlProvider.URL_ALBUM_PAGE, custID, album.getFolder());
		String requestData = Utils.serializeToString(Collections.singletonMap("filename", generateNewFilename(pageNo)));
		IQRestHttpResponse response = ServerUtils.doServerPut(url, requestData);

		if (response.getStatusCode() != 200) {
			throw new PublishException(400, response.getResponse());
		}
		
		return Utils.getMapFromJsonString(response.getResponse());
	}

	@SuppressWarnings("unchecked")
	private IQRestHttpResponse uploadImage(byte[] imageBytes, Map<String, Object> uploadMap) throws StatusException, IOException, PublishException{
		Map<String, String> uploadHeaders = (Map<String, String>) uploadMap.get("http-headers");
		String imageUploadURL = (String) uploadMap.get("upload-url");
		
		IQRestHttpResponse uploadResponse = ServerUtils.doServerPut(imageUploadURL, uploadHeaders, imageBytes);
		if (uploadResponse.getStatusCode() != 200) {
			throw new PublishException(400, uploadResponse.getResponse());
		}
		
		return uploadResponse;
	}

	/*
	 * Builds a list of pages carrying generated filenames, one per page and two per split page.
	 */
	private List<AlbumPage> cleanImagePaths() {

		List<AlbumPage> cleanedPages = new ArrayList<AlbumPage>();
		AlbumPage cleanPage;
		// Numbering starts at 1 and must stay in step with the loop in run.
		int pageNo = 1;
		for (AlbumPage page : album.getAlbumPages()) {
			cleanPage = new AlbumPage(generateNewFilename(pageNo));
			cleanedPages.add(cleanPage);
			
			pageNo ++;
			
			if(page.isSplit()) {
				cleanPage = new AlbumPage(generateNewFilename(pageNo));
				cleanedPages.add(cleanPage);
				
				pageNo ++;
			}
		}
		return cleanedPages;
	}

	/**
	 * Returns a generated page filename for the specified number 
	 */
	protected String generateNewFilename(int pageNo) {
		// The number is zero-padded to five digits, so 7 gives "00007.jpg"; values above 99999
		// grow to six digits.
		return String.format("%05d", pageNo) + ".jpg";
	}

	/**
	 * Processes responses from any of the json calls to the server, and throws exceptions as needed.
	 */
	protected void processServerResponse(IQRestHttpResponse response) throws PublishException {
		// Both 200 and 201 count as success, covering the update and create replies.
		if (response.getStatusCode() != 200 && response.getStatusCode() != 201) {
			throw new PublishException(400, response.getResponse());
		}
	}

	/**
	 * A helper method for checking the monitor and throwing an OperationCanceledException as required
	 */
	protected void checkCanceled(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * A helper method for creating a warning Status object.
	 */
	protected IStatus errorStatus(Throwable throwable) {
		// Despite the name, the severity is WARNING.
		return new Status(Status.WARNING, "com.ixdedor.client.publisher", throwable.getMessage(), throwable);
	}
}
