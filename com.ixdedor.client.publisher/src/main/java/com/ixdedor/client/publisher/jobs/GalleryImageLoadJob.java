/*
 * Loads one gallery image for display as an ImageLoadJob, fetching its bytes over HTTP and passing
 * them to createAndRescaleImage. With a positive gallery ID it sends the x-iq-image-response-type
 * header so the server answers with JSON holding the image URL instead of the image, then
 * downloads from that URL; without a gallery ID the given filename is used as the URL itself.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.core.ui.jobs.ImageLoadJob;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageException;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;

import org.apache.commons.codec.EncoderException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Loads a image from the gallery and rescales it for displays
 */
public class GalleryImageLoadJob extends ImageLoadJob
{
    /**
     * Null or non-positive means the image name is a complete URL rather than a file in a gallery.
     */
    private Integer galleryID;

    public GalleryImageLoadJob(Integer galleryID, String image, int size, boolean autoRotate, boolean loadExif, Object family)
    {
        super(image, size, autoRotate, loadExif, family, false);
        this.galleryID = galleryID;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void loadFromUrl(String filename, IProgressMonitor monitor) throws IOException, StatusException, ImageException, EncoderException
    {
        // Get the URL for the image...
        URL url = null;

        if (galleryID != null && galleryID > 0)
        {
            // The filename is URL-encoded before it goes into the template, along with the
            // customer ID, the gallery ID and 600.
            String strUrl = MessageFormat.format(UrlProvider.URL_GALLERY_IMAGE, CustomerManager.getInstance().getCustID(), galleryID, 600, ServerUtils.urlEncode(filename));

            // Ask the server to answer with the image url instead of the image itself
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-iq-image-response-type", "url");

            IQRestHttpResponse response = ServerUtils.doServerGet(strUrl, headers);

            // An empty body, or one that parses to no map, leaves url null.
            if (response != null && !response.getResponse().equals(""))
            {
                HashMap<String, Object> responseMap = Utils.getMapFromJsonString(response.getResponse());

                if (responseMap != null)
                {
                    String imageURL = (String) responseMap.get("url");

                    // Only the last path segment of the returned URL is encoded again: for a URL
                    // ending in /photos/my pic.jpg the part up to /photos is kept and my pic.jpg
                    // is encoded before new URL is built.
                    int lastIndex = imageURL.lastIndexOf("/");
                    String start = imageURL.substring(0, lastIndex);
                    String encode = ServerUtils.urlEncode(imageURL.substring(lastIndex + 1, imageURL.length()));
                    imageURL = start + "/" + encode;

                    url = new URL(imageURL);
                }
            }

            // Gives the inherited checkCanceled a chance to stop the job after the server round
            // trip and before the image download.
            checkCanceled(monitor);
        }
        else
        {
            // Without a gallery the filename is the image url
            url = new URL(filename);
        }

        // Load the image as byte array from URL...
        byte[] imageBytes = IQImage.getRemoteImageAsByteArray(url);

        createAndRescaleImage(imageBytes, monitor);
    }
}
