/*
 * Uploads local display images for price sheet items. It first asks the server for the sheet's
 * publish spec and takes its "productDisplay" value as the target size. For each pair of item and
 * file path it reads the file, resizes it, and PUTs it with an MD5 etag header and an image
 * content type. Cancellation is checked before the loop and after each image. Upload failures are
 * wrapped as PublishException and returned as WARNING statuses, and a garbage-collection job is
 * scheduled however run ends.
 */
package com.ixdedor.client.publisher.jobs;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.PublishException;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;
import com.ixdedor.common.imaging.ImageFactory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProductImagesUploadJob extends Job implements Constants {

	protected final PriceSheet pricesheet;
	protected final String custID;
	/**
	 * Maps each item to the local file path whose image should be uploaded for it.
	 */
	private Map<PriceSheetItem<Product>,String> pairedImages;

	
	public ProductImagesUploadJob(PriceSheet pricesheet,Map<PriceSheetItem<Product>,String> pairedImages) {
		super("Price Sheet Product Images Upload: " + pricesheet.getName());
		this.pricesheet = pricesheet;
		// The customer ID is read once, when the job is built, and used for every URL the job
		// forms.
		this.custID = CustomerManager.getInstance().getCustID();
		this.pairedImages = pairedImages;
	}
	
	@Override
	public boolean belongsTo(Object family) {
		// Lets callers find, cancel or join this job through the job manager by the
		// "IQ_JOB_FAMILY" family.
		return "IQ_JOB_FAMILY".equals(family);
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		int imagesToUploadCount = pairedImages.size();
		// Two units per image, which matches the worked(2) that each successful upload reports.
		monitor.beginTask("Image Preparation", imagesToUploadCount*2);
		checkCanceled(monitor);
		
		try{		
			HashMap<String,Object> spec = this.requestPublishSpec();
			// With no spec, nothing is uploaded and the job still returns OK.
			if (spec != null){
				Integer size = (Integer) spec.get("productDisplay");
				// The image count is joined in as text, and the running count at 245 is passed as
				// a String, so MessageFormat applies no number grouping. For example, with 5
				// images the second one shows "Preparing image (2 of 5): a.jpg".
				String monitorTaskName = "Preparing image ({0} of "+Integer.toString(imagesToUploadCount)+"): {1}";
				int count=1;
				for(PriceSheetItem<Product> item : pairedImages.keySet()){
					File imageFile =new File(pairedImages.get(item)); 
					monitor.setTaskName(MessageFormat.format(monitorTaskName, Integer.toString(count++),imageFile.getName()));
					this.uploadProductImage(monitor, item,imageFile,size);
					// Cancellation is only noticed between images, so an upload that is already
					// running always finishes first.
					checkCanceled(monitor);
				}						
			}
		} catch (OperationCanceledException e) {
			return Status.CANCEL_STATUS;
		} catch (PublishException e) {
			return errorStatus(e);
		} catch (StatusException e) {
			return errorStatus(e);
		} finally {
			// Scheduled in finally, so the collection runs after success, cancellation and failure
			// alike.
			Job gcJob = new Job("Garbage Collect") {
				@Override
				protected IStatus run(IProgressMonitor monitor2) {
					System.gc();
					return Status.OK_STATUS;
				}
			};
			gcJob.schedule();
			
			monitor.done();
		}
		
		return Status.OK_STATUS;
	}
	

	protected void uploadProductImage(IProgressMonitor monitor,PriceSheetItem<Product> item,File imageFile, int size) throws PublishException {		
		try {
			// The server-side name is always "display" followed by what IQUtils returns for the
			// file's extension, which is the same name PublishPricesheetJob writes into the item
			// before saving.
			String filename = "display" + IQUtils.getFileExtention(imageFile.getName());
			String url = MessageFormat.format(UrlProvider.URL_PRICESHEETS_IMAGE,	this.custID, this.pricesheet.getID(),item.getID(),filename);
			
			monitor.setTaskName("Resizing Image");
			byte[] imageBytes = IQImage.getFileAsByteArray(imageFile);

			imageBytes = ImageFactory.newBuilder().resizeImage(size).applyTo(imageBytes);
			Map<String, String> uploadHeaders = new HashMap<String, String>();	
			// The etag is computed over the resized bytes that are sent, not over the original
			// file.
			uploadHeaders.put("x-iq-etag", IQUtils.getMD5(imageBytes));	
			uploadHeaders.put("Content-Type", "image/"+IQUtils.getContentType(imageFile.getName()));
			IQRestHttpResponse uploadResponse = ServerUtils.doServerPut(url, uploadHeaders, imageBytes);

			// Any reply other than 200 becomes error code -3, carrying the response body.
			if (uploadResponse.getStatusCode() != 200) {
				throw new PublishException(-3, uploadResponse.getResponse());
			}
			monitor.worked(2);
						
		} catch (StatusException e) {
			// Every checked failure in this method maps to the same code -3.
			throw new PublishException(-3, e);		
		} catch (JsonParseException e) {
			throw new PublishException(-3, e);
		} catch (JsonMappingException e) {
			throw new PublishException(-3, e);
		} catch (IOException e) {
			throw new PublishException(-3, e);
		} catch (ImageException e) {
			throw new PublishException(-3, e);
		}
		
	}
	
	private HashMap<String,Object> requestPublishSpec() throws StatusException{
		// The reply body is parsed as a JSON map without checking its status code.
		IQRestHttpResponse response = ServerUtils.doServerGet(
				MessageFormat.format(UrlProvider.URL_PRICESHEETS_PUBLISH_SPEC,this.custID, this.pricesheet.getID()));
				
		HashMap<String,Object> responseMap = Utils.getMapFromJsonString(response.getResponse());
		return responseMap;
	}
	
	private void checkCanceled(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			// OperationCanceledException is unchecked, so it unwinds out of the loop to the catch
			// in run that returns CANCEL_STATUS.
			throw new OperationCanceledException();
		}
	}
	
	protected IStatus errorStatus(Throwable throwable) {
		// Failures are reported as WARNING, not ERROR, with the exception's message as the status
		// text.
		return new Status(Status.WARNING, "com.ixdedor.client.publisher", throwable.getMessage(), throwable);
	}


}
