/*
 * Uploads one processed gallery image to the server as an Eclipse background job. run builds the
 * upload URL from the customer id, the gallery id and the URL-encoded file name. It sets headers
 * carrying the source and resized etags and an image content type, then PUTs the main image bytes
 * while a byte listener drives a sub-monitor. Jobs are grouped by the family object given to the
 * constructor, so the job manager can find or cancel all uploads of one batch. Failures come back
 * as WARNING statuses rather than exceptions, and getImageData exposes the image to the caller
 * after the job ends.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IByteArrayStatusListener;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;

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
 * The Class GalleryUploadImageJob.
 */
public class GalleryUploadImageJob extends Job {

    /**
     * Group key compared by identity in belongsTo; any object can serve.
     */
    private Object family;

    /** The image data. */
    private GalleryProcessedImageData image;

    /** The customer id. */
    private String customerID;

    /** The gallery id. */
    private int galleryID;

    /**
     * Instantiates a new gallery upload image job.
     *
     * @param family the family
     * @param image the image
     * @param customerID the customer id
     * @param galleryID the gallery id
     */
    public GalleryUploadImageJob(
        Object family,
        GalleryProcessedImageData image,
        String customerID,
        int galleryID) {

        // The job name includes the original image's name, so image and its image must be non-null
        // at construction.
        super(MessageFormat.format(
                "Uploading Image {0}",
                image.getImage().getName()));

        this.family = family;
        this.image = image;
        this.customerID = customerID;
        this.galleryID = galleryID;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
     */
    public boolean belongsTo(Object family) {
        // Uses == rather than equals, so only the very same family instance matches; a null family
        // matches a job built with a null family.
        if (family == this.family) {
            return true;
        }
        else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor
     * )
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {

        try {
            // The task has 30 units but only 20 are ever reported (10 directly, 10 through the
            // sub-monitor), so the bar does not reach its end before the job finishes.
            monitor.beginTask("Uploading", 30);

            String filename = image.getSupportedFileName();
            // The file name is URL-encoded before it goes into the request path.
            filename = ServerUtils.urlEncode(filename);

            final String url =
                    MessageFormat.format(
                            UrlProvider.URL_GALLERY_IMAGE_UPLOAD_SERVICE,
                            customerID,
                            galleryID,
                            filename);

            final Map<String, String> uploadHeaders = new HashMap<>();
            // The etags of the source and resized images travel as custom headers alongside the
            // bytes.
            uploadHeaders.put("x-iq-etag-orig", image.getSourceEtag());
            uploadHeaders.put("x-iq-etag", image.getResizedEtag());

            //(image extension)
            uploadHeaders.put("Content-Type", "image/"+ IQUtils.getContentType(filename).toLowerCase());

            monitor.worked(10);
            // The sub-monitor owns 10 of the parent's units and spreads them over the image's byte
            // length, so each written byte is one sub-unit.
            final SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 10);
            subMonitor.beginTask("", image.getMainImage().length);

            IByteArrayStatusListener listener = new IByteArrayStatusListener() {
                @Override
                public void byteWritten(long incrementalBytesWritten, long bytesWritten) {
                    // Kilobyte figures use integer division; for example, 1,500 bytes written of
                    // 2,048,000 shows as "Uploaded 1kb of 2000kb".
                    subMonitor.subTask(MessageFormat.format(
                            "Uploaded {0}kb of {1}kb",
                            bytesWritten / 1024,
                            image.getMainImage().length / 1024));
                    // Each callback reports only the bytes written since the previous one, cast to
                    // int for the monitor.
                    subMonitor.worked((int)incrementalBytesWritten);
                }
            };

            IQRestHttpResponse response =
                    ServerUtils.doServerPut(
                            url,
                            uploadHeaders,
                            image.getMainImage(),
                            listener);

            // A cancelled upload returns OK_STATUS, so callers cannot tell it from a finished one
            // by the status alone.
            if (monitor.isCanceled()) {
                return Status.OK_STATUS;
            }

            // Any status other than 200 gives a WARNING naming the supported file name, with no
            // exception attached.
            if (response.getStatusCode() != 200) {
                return new Status(
                        IStatus.WARNING,
                        "com.ixdedor.client.publisher",
                        "Error uploading image: " + image.getSupportedFileName());
            }
        }
        catch (EncoderException ee) {
            // Encoding failures carry no exception in the status, unlike the StatusException case
            // below.
            return new Status(
                    IStatus.WARNING,
                    "com.ixdedor.client.publisher",
                    MessageFormat.format(
                            "Error uploading image {0}",
                            image.getImage().getName()));
        }
        catch (StatusException e) {
            return new Status(
                    IStatus.WARNING,
                    "com.ixdedor.client.publisher",
                    MessageFormat.format(
                            "Error uploading image {0}",
                            image.getImage().getName()),
                    e);
        }
        return Status.OK_STATUS;
    }

    /**
     * Gets the image data.
     *
     * @return the image data
     */
    public GalleryProcessedImageData getImageData() {
        // Returns the same image object that was given to the constructor.
        return image;
    }
}
