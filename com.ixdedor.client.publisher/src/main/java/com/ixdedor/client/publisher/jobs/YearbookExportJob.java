/*
 * Writes subjects' yearbook data to a CSV file in a per-gallery folder and, when requested,
 * downloads each selected yearbook image into an images subfolder, all as an Eclipse background
 * job. run first builds a header row and one row per subject, queuing every non-empty selection
 * for download, then writes the CSV. If images are wanted, it asks the server for each image's
 * download URL, fetches the bytes and writes them. isInsideFolder decides whether a download may
 * be written at all. Progress is 1 unit for the CSV plus 100 units for images.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.EncoderException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class YearbookExportJob extends Job {
	
	private SubjectGallery subjectGallery;
	private File folder;
	/**
	 * When true the job also downloads images and the task total becomes 101 instead of 1.
	 */
	private boolean exportImages;
	
	
	public YearbookExportJob(SubjectGallery subjectGallery, File folder, boolean exportImages) {
		super("Exporting Yearbook data and images...");
		this.subjectGallery = subjectGallery;
		this.folder = folder;
		this.exportImages = exportImages;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		List<List<String>> results = new ArrayList<List<String>>();
		List<String> headers = new ArrayList<String>();
		List<String> images = new ArrayList<String>();
		
		// 101 = 1 unit for the CSV + 100 units handed to the SubProgressMonitor at 126.
		monitor.beginTask(exportImages? "Exporting Data and Images" : "Exporting Data", exportImages?101:1);
		
		// Column order here must match the order values are added per subject below.
		headers.add("IQ SubjectID");
		headers.add("First Name");
		headers.add("Last Name");
		headers.add("Online Code");
		headers.add("Subject ID");
		headers.add("Yearbook Image 1");
		headers.add("Yearbook Image 2");
		
		results.add(headers);
		
		List<String> nextResult;
		for(Subject s : subjectGallery.getSubjects()){
			nextResult = new ArrayList<String>();
			nextResult.add(String.valueOf(s.getID()));
			nextResult.add(s.getFirstName());
			nextResult.add(s.getLastName());
			nextResult.add(s.getCode());
			nextResult.add(s.getSubjectID());
			nextResult.add(s.getYearbookSelection1());
			nextResult.add(s.getYearbookSelection2());
			
			// Null or empty selections still fill their CSV cell but are not queued; a subject
			// with two selections queues two names, and repeated names are not merged.
			if(s.getYearbookSelection1()!=null && !s.getYearbookSelection1().equals("")){
				images.add(s.getYearbookSelection1());
			}
			if(s.getYearbookSelection2()!=null && !s.getYearbookSelection2().equals("")){
				images.add(s.getYearbookSelection2());
			}
			
			results.add(nextResult);
		}
		
		StringBuffer buffer = new StringBuffer();
		for(List<String> rowList : results){
			IQUtils.escapeValue(rowList, "\"");
			buffer.append(IQUtils.getCsvStringFromList(rowList));
			buffer.append("\n");
		}
		
		// trim drops the newline after the last row; getBytes uses the platform default charset.
		String fileOutput = buffer.toString().trim();
		ByteBuffer byteBuffer = ByteBuffer.wrap(fileOutput.getBytes());
		
		String title = subjectGallery.getTitle();
		// Long titles are cut to 20 characters and retrimmed, e.g. ID 1234 with "Spring Portraits
		// Lincoln High" gives folder "1234_Spring Portraits Lin"; the "#" pattern prints the ID
		// without grouping separators.
		if(subjectGallery.getTitle().length() > 20){
			title = title.substring(0,20).trim();
		}
		File exportFolder = new File(folder, MessageFormat.format("{0,number,#}_{1}", subjectGallery.getID(), title));
		// Creates any missing parents; an existing folder is reused.
		exportFolder.mkdirs();
		
		FileChannel channel = null;
		try {
			// The inner finally closes the channel whether or not the write succeeds, and errors
			// from open, write or close all reach the catches below, which end the monitor and
			// return ERROR.
			try {
				// false truncates any existing YearbookData.csv rather than appending.
				channel = new FileOutputStream(new File(exportFolder, "YearbookData.csv"), false).getChannel();
				channel.write(byteBuffer);
			} finally {
				if(channel!=null) channel.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			monitor.done();
			return new Status(Status.ERROR, "com.ixdedor.client.publisher", "Error writing yearbook data.", e);
		} catch (IOException e) {
			e.printStackTrace();
			monitor.done();
			return new Status(Status.ERROR, "com.ixdedor.client.publisher", "Error writing yearbook data.", e);
		}
		
		monitor.worked(1);
		
		if(exportImages){
			// The 100 parent units are spread over images.size() ticks, one per queued image.
			SubProgressMonitor progressMonitor = new SubProgressMonitor(monitor, 100);
			progressMonitor.beginTask("Exporting Images", images.size());
			
			HashMap<String, String> requestHeaders = new HashMap<String, String>();
			// Asks for a JSON reply whose "url" entry is read below, rather than the image bytes.
			requestHeaders.put("x-iq-image-response-type", "url");
			
			File imagesFolder = new File(exportFolder, "images");
			imagesFolder.mkdirs();
			
			try {
				int counter = 0;
				for(String image : images){
					// Fills the template with customer ID, gallery ID and the URL-encoded image
					// name; an encoding failure surfaces as the EncoderException caught at the
					// end.
					String strUrl = MessageFormat.format(UrlProvider.URL_GALLERY_SOURCE_IMAGE, 
							CustomerManager.getInstance().getCustID(), subjectGallery.getID(), 
							ServerUtils.urlEncode(image));
					IQRestHttpResponse response = ServerUtils.doServerGet(strUrl, requestHeaders);
					
					// A null or empty reply skips this image without failing, but the image still
					// gets its progress tick.
					if(response!=null && !response.getResponse().equals("")){
						HashMap<String, Object> responseMap = Utils.getMapFromJsonString(response.getResponse());
						
						if(responseMap!=null){
							String imageURL = (String)responseMap.get("url");
							FileOutputStream imageStream = null;
							try {
								URL url = new URL(imageURL);
								File file = new File(imagesFolder, image);
								// Bytes are fetched only if the canonical target lies under
								// imagesFolder; a name such as "../x.jpg" resolves outside it, so
								// nothing is fetched or written.
								byte[] imageBytes = isInsideFolder(imagesFolder, file) ? IQImage.getRemoteImageAsByteArray(url) : null;
								if(imageBytes!=null && imageBytes.length>0){
									imageStream = new FileOutputStream(file);
									imageStream.write(imageBytes);
									// counter counts written files, so "Completed 3 of 5" reports
									// successes, not attempts.
									counter++;
								}
							} catch (IOException e) {
								e.printStackTrace();
								// Any IOException here, from the URL, the fetch, canonicalising or
								// writing, ends the whole export with ERROR, and the remaining
								// images are not tried.
								return new Status(Status.ERROR, "com.ixdedor.client.publisher", "Error downloading images.", e);
							} finally {
								if(imageStream!=null) {
									try {
										imageStream.close();
									} catch (IOException e) {
										return new Status(Status.ERROR, "com.ixdedor.client.publisher", "Error downloading images.", e);
									}
								}
							}
						}
					}
					
					// Cancellation is checked once per image; the exception leaves run with files
					// already written left in place.
					if(progressMonitor.isCanceled()){
						throw new OperationCanceledException();
					}
					progressMonitor.worked(1);
					progressMonitor.subTask(MessageFormat.format("Completed {0,number,#} of {1,number,#}", counter, images.size()));
				}
				progressMonitor.done();
			} catch (StatusException e) {
				return new Status(Status.ERROR, "com.ixdedor.client.publisher", "Error downloading images.", e);
			} catch (EncoderException e) {
				return new Status(Status.ERROR, "com.ixdedor.client.publisher", "Error downloading images.", e);
			}
		}
		
		monitor.done();

		return Status.OK_STATUS;
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and links, and requires a trailing
	 * separator on the base, so for base /out/images the file /out/images2/a.jpg fails
	 * "/out/images/" as a prefix; the base folder itself also yields false.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

}
