/*
 * Creates a new gallery on the server by POSTing the serialized gallery as JSON, and returns the
 * id the server assigned. createPendingGallery first runs the base class version and ignores its
 * result. It then builds the request from the inherited custID and gallery fields. A 201 answer
 * yields the id parsed from the Location header, and anything else yields 0.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.text.MessageFormat;

/**
 * The Class GalleryPublishJob.
 */
public class GalleryPublishJob extends AbstractGalleryPublishJob {

    /**
     * Instantiates a new gallery publish job.
     *
     * @param galleryData the gallery data
     */
    public GalleryPublishJob(
        OfflineGalleryReference galleryData,
        GalleryStatus galleryStatus,
        boolean refreshGalleryList) {

        super(galleryData, galleryStatus, refreshGalleryList);
    }

    /*
     * (non-Javadoc)
     * @see com.ixdedor.client.publisher.jobs.AbstractGalleryPublishJob#createPendingGallery()
     */
    @Override
    public int createPendingGallery() {

        // The base class step runs before anything is sent; its return value is discarded and this
        // method computes its own id.
        super.createPendingGallery();

        final String url = MessageFormat.format(UrlProvider.URL_GALLERY, custID);

        try {
            IQRestHttpResponse response =
                    ServerUtils.doServerPost(
                            url,
                            Utils.serializeToString(gallery),
                            "application/json; charset=UTF-8",
                            null);

            if (response.getStatusCode() == 201) {
                // the new gallery id is the last path segment of the Location header
                String location = response.getHeaders().get("Location");
                // Keeps only the text after the last slash, so a value ending in "/42" becomes
                // "42"; with no slash, lastIndexOf gives -1 and the whole value is kept.
                location = location.substring(location.lastIndexOf("/") + 1);
                return Utils.convertToInteger(location);
            }
        }
        catch (StatusException e) {
            e.printStackTrace();
        }
        // Reached for any status other than 201 and after a printed StatusException, so 0 is the
        // failure result callers must check for.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.ixdedor.client.publisher.jobs.AbstractGalleryPublishJob#requiresAllImagesToUpload()
     */
    @Override
    protected boolean requiresAllImagesToUpload() {
        // Answers false to the base class question of whether every image must be uploaded.
        return false;
    }
}
