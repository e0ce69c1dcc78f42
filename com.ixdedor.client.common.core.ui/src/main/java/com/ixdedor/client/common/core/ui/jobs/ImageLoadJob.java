/*
 * Eclipse Job that reads an image from a local file or a URL, resizes it with an ImageFactory and
 * keeps the result as an ImageDescriptor, plus EXIF data when asked, for callers to read through
 * the getters once the job has run. run picks the source, the load methods fetch the bytes and
 * createAndRescaleImage converts them; subclasses may override loadFromUrl to change how bytes are
 * fetched. Jobs are grouped by their family object, so they can be cancelled or joined together.
 */
package com.ixdedor.client.common.core.ui.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;
import com.ixdedor.common.imaging.ImageFactory;
import com.ixdedor.common.imaging.ProcessedImageData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * 
 * @category Super Class - Base Class - Background Job for loading images
 *           asynchronously.
 * 
 */

public class ImageLoadJob extends Job {

	public final static URLCodec urlCodec = new URLCodec("utf-8");

	private final String image;
	private final ImageFactory imageFactory;
	private final boolean loadExif;
	private ImageDescriptor imageDescriptor;
	private HashMap<String, String> imageExifMap;
	private Object family = null;
	private boolean isRedirect;

	public ImageLoadJob(String image, int size, Object family) {
		// The short constructors turn EXIF auto-rotation on and EXIF loading off.
		this(image, size, true, false, family, false);
	}

	public ImageLoadJob(String image, int size, Object family, boolean isRedirect) {
		this(image, size, true, false, family, isRedirect);
	}

	public ImageLoadJob(String image, int size, boolean exifAutorotate, boolean loadExif, Object family, boolean isRedirect) {
		super("Loading Image");

		this.image = image;

		if (exifAutorotate)
			this.imageFactory = ImageFactory.exifBuilder().resizeImage(size);
		else {
			this.imageFactory = ImageFactory.newBuilder().resizeImage(size);
		}

		this.loadExif = loadExif;
		this.imageDescriptor = null;
		imageExifMap = null;
		this.isRedirect = isRedirect;
		// Both are false, so a finished job is not kept in the progress view and the job is not
		// shown in a progress dialog.
		setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.FALSE);
		setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);

		this.family = family;

	}

	@Override
	public boolean belongsTo(Object familyArg) {
		// Matched with equals against the family given at construction; a null argument, or a job
		// built with a null family, never matches.
		if (familyArg != null && familyArg.equals(family))
			return true;
		return false;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		if (image != null) {
			checkCanceled(monitor);

			File imageFile = new File(image);

			try {
				// An existing file wins; otherwise a bare name such as photo.jpg, or a string
				// starting with http in any case, is fetched as a URL, while a missing path like
				// /tmp/a.jpg is skipped.
				if (imageFile.exists()) {
					loadFromFile(imageFile, monitor);
				} else if (image.equals(imageFile.getName()) || image.toLowerCase().startsWith("http")) {
					loadFromUrl(image, monitor);
				}
			} catch (OperationCanceledException e) {
				return Status.CANCEL_STATUS;
			} catch (StatusException e1) {
				// Load failures are printed and the job still ends with OK status, leaving the
				// descriptor null.
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ImageException e) {
				e.printStackTrace();
			} catch (EncoderException e) {
				e.printStackTrace();
			}
		}
		return Status.OK_STATUS;
	}

	private void loadFromFile(File imageFile, IProgressMonitor monitor) throws IOException, ImageException {
		byte[] imagebytearray = IQImage.getFileAsByteArray(imageFile);
		createAndRescaleImage(imagebytearray, monitor);
	}

	protected void loadFromUrl(String filename, IProgressMonitor monitor)
			throws IOException, StatusException, ImageException, EncoderException {

		// With isRedirect the name is first fetched as a server address whose 200 response body is
		// the real image URL; any other status keeps the original name.
		if (isRedirect) {
			IQRestHttpResponse response = ServerUtils.doServerGet(filename);
			if (response.getStatusCode() == 200) {
				filename = response.getResponse();
			}
		}

		URL url = new URL(filename);
		byte[] imagebytearray = IQImage.getRemoteImageAsByteArray(url);

		createAndRescaleImage(imagebytearray, monitor);
	}

	protected void createAndRescaleImage(byte[] imagebytearray, IProgressMonitor monitor) throws ImageException {

		// Checked before the costly conversion and again after it; a cancel that arrives late
		// leaves imageDescriptor set while run reports CANCEL_STATUS.
		checkCanceled(monitor);

		if (loadExif) {
			ProcessedImageData imageData = imageFactory.appyToAndGetExifData(imagebytearray);
			this.imageExifMap = imageData.getExif();
			imagebytearray = imageData.getData();
		} else {
			imagebytearray = imageFactory.applyTo(imagebytearray);
		}

		ImageData imgdata = new ImageData(new ByteArrayInputStream(imagebytearray));
		this.imageDescriptor = ImageDescriptor.createFromImageData(imgdata);

		checkCanceled(monitor);
	}

	public String getImagename() {
		return image;
	}

	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}

	public HashMap<String, String> getImageExifMap() {
		return imageExifMap;
	}

	/**
	 * The thrown exception unwinds through the load methods, and run turns it into CANCEL_STATUS.
	 */
	protected void checkCanceled(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

}
