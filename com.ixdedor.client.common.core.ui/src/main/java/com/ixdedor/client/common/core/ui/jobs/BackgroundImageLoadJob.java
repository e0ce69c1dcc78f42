/*
 * Image job for background images: for a background set on a service it first asks the server
 * where the image lives, otherwise it treats the name as a direct URL. The downloaded bytes then
 * go through the base class's rescaling into an ImageDescriptor.
 */
package com.ixdedor.client.common.core.ui.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.codec.EncoderException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * @category Class - Background Job for loading images asynchronously.
 * 
 */

public class BackgroundImageLoadJob extends ImageLoadJob {

	private Integer serviceID;
	private BackgroundSet backgroundSet;

	public BackgroundImageLoadJob(Integer serviceID, BackgroundSet backgroundSet, String image, int size, Object family) {
		// No EXIF auto-rotation, no EXIF loading and no redirect lookup for these images.
		super(image, size, false, false, family, false);
		this.serviceID = serviceID;
		this.backgroundSet = backgroundSet;
	}

	@Override
	protected void loadFromUrl(String filename, IProgressMonitor monitor)
			throws IOException, StatusException, ImageException, EncoderException {
		URL url = null;
		// The server lookup happens only when serviceID and the set's ID are both positive;
		// otherwise filename must be a full URL.
		if (serviceID != null && serviceID > 0 && backgroundSet != null && backgroundSet.getID() > 0) {

			String strurl = backgroundSet.getBaseUrl() + "/" + 600 + "/"
					+ ServerUtils.urlEncode(filename);

			HashMap<String, String> requestProperties = new HashMap<String, String>();
			// The request sets this header to url, and the url field of the JSON reply is then
			// used as the image address.
			requestProperties.put("x-iq-image-response-type", "url");

			IQRestHttpResponse response = ServerUtils.doServerGet(strurl, requestProperties);
			if (response != null && !response.getResponse().equals("")) {
				HashMap<String, Object> ja = Utils.getMapFromJsonString(response.getResponse());
				if (ja != null) {
					String imageURL = (String) ja.get("url");
					url = new URL(imageURL);

				}
			}
			// Cancellation is checked after the server round trip and before the image download
			// starts.
			checkCanceled(monitor);
		} else {
			url = new URL(filename);
		}

		byte[] imagebytearray = IQImage.getRemoteImageAsByteArray(url);

		createAndRescaleImage(imagebytearray, monitor);
	}
}
