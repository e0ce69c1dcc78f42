/*
 * Saves changes to an existing gallery by PUTting the serialized gallery as JSON to a URL built
 * from the customer id and the gallery's own id. Like the publish job, it runs the base
 * createPendingGallery first and discards its result. It returns the gallery's existing id on a
 * 200 answer, and 0 otherwise, including after a StatusException.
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
 * The Class GalleryUpdateJob.
 */
public class GalleryUpdateJob extends AbstractGalleryPublishJob {

    /**
     * Instantiates a new gallery update job.
     *
     * @param galleryData the gallery data
     */
    public GalleryUpdateJob(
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

        super.createPendingGallery();

        // The target URL carries the id already stored in gallery, so the PUT addresses the
        // gallery being edited rather than creating a new one.
        final String url =
                MessageFormat.format(
                        UrlProvider.URL_GALLERY_ID,
                        custID,
                        gallery.getID());

        try {
            IQRestHttpResponse response =
                    ServerUtils.doServerPut(
                            url,
                            Utils.serializeToString(gallery),
                            "application/json; charset=UTF-8",
                            null);

            if (response.getStatusCode() == 200) {
                // An update returns no new id, so success is reported with the id the gallery
                // already holds.
                return gallery.getID();
            }
        }
        catch (StatusException e) {
            e.printStackTrace();
        }
        // Any non-200 status or a printed StatusException ends here, with 0 marking failure.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.ixdedor.client.publisher.jobs.AbstractGalleryPublishJob#requiresAllImagesToUpload()
     */
    @Override
    protected boolean requiresAllImagesToUpload() {
        // Same answer as the publish job: not all images are required to upload.
        return false;
    }

}
