/*
 * Background job that uploads a customer image under a given online name. It first fetches the
 * logo width and height limits for the current customer from the server. It then reads the local
 * file, resizes it to fit those limits, and PUTs the resized bytes. MD5 headers of both the
 * original and the resized bytes go with the upload. Any failure becomes a WARNING status rather
 * than a thrown exception.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.PublishException;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;
import com.ixdedor.common.imaging.ImageFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CustomerImageUpload extends Job {

	private final File imageFile;
	private String onlineName;
	
	public CustomerImageUpload(String jobName, File imageFile, String onlineName) {
		super(jobName);
		this.imageFile = imageFile;
		this.onlineName = onlineName;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// There are ten work units in total: 2 after the spec fetch, 2 after resizing and 4
			// after the upload, and done() in finally closes the task on every path.
			monitor.beginTask("Processing", 10);
			
			// Find out the file size/extension we will be using
			HashMap<String, Object> spec = requestPublishSpec();
			// Both limits are cast directly from the map parsed from the JSON reply, so logoWidth
			// and logoHeight must arrive as integers.
			Integer maxWidth = (Integer) spec.get("logoWidth");
			Integer maxHeight = (Integer) spec.get("logoHeight");
			
			Map<String, String> uploadHeaders = new HashMap<String, String>();
			
			// Set the content type from the file extension
			uploadHeaders.put("Content-Type", new StringBuilder("image/").append(IQUtils.getContentType(this.imageFile.getName()).toLowerCase()).toString());
			
			monitor.worked(2);
			monitor.setTaskName("Resizing Image");
			
			// Grab the image file bytes and create our MD5
			byte[] imageBytes = IQImage.getFileAsByteArray(this.imageFile);
			// This checksum covers the original file bytes and is taken before resizing overwrites
			// imageBytes.
			uploadHeaders.put("x-iq-etag-orig", IQUtils.getMD5(imageBytes));
			
			// Resize the logo the best we can
			imageBytes = ImageFactory.newBuilder().resizeImage(maxWidth, maxHeight).applyTo(imageBytes);
			
			// Put the resized image MD5 in a header
			uploadHeaders.put("x-iq-etag", IQUtils.getMD5(imageBytes));
			
			monitor.worked(2);
			monitor.setTaskName("Uploading");
			
			IQRestHttpResponse uploadResponse = ServerUtils.doServerPut(MessageFormat.format(UrlProvider.URL_CUSTOMER_IMAGE_UPLOAD, CustomerManager.getInstance().getCustID(), this.onlineName), uploadHeaders, imageBytes);
			
			// Only status 200 counts as success. Any other code, including other 2xx codes,
			// becomes a PublishException that carries the response body.
			if(uploadResponse.getStatusCode() != 200){
				throw new PublishException(-3, uploadResponse.getResponse());
			}
			
			monitor.worked(4);
			
		} catch (StatusException e) {
			return errorStatus(e);
		} catch (IOException e) {
			return errorStatus(e);
		} catch (PublishException e) {
			return errorStatus(e);
		} catch (ImageException e) {
			// Image errors get a message that names the file; the other failures use the
			// exception's own localized message through errorStatus(Throwable).
			return errorStatus("Error Processing Image: " + imageFile.getName(), e);
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Requests the specification for processing from the server 
	 * 
	 * @throws StatusException
	 */
	@SuppressWarnings("unchecked")
	protected HashMap<String, Object> requestPublishSpec() throws StatusException {

		IQRestHttpResponse response = ServerUtils.doServerGet(MessageFormat.format(UrlProvider.URL_CUSTOMER_IMAGE_SPEC, CustomerManager.getInstance().getCustID()));
		HashMap<String, Object> responseMap = Utils.getMapFromJsonString(response.getResponse());
		return responseMap;
	}
	
	protected IStatus errorStatus(Throwable throwable) {
		return errorStatus(throwable.getLocalizedMessage(), throwable);
	}

	protected IStatus errorStatus(String message, Throwable throwable) {
		// Every failure from this job is reported at WARNING severity, not ERROR.
		return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", message, throwable);
	}
}
