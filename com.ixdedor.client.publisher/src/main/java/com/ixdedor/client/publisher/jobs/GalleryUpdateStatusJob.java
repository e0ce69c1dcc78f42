/*
 * Sets the status of a list of galleries as an Eclipse background job. run walks the galleries in
 * list order and calls updateEventStatus with the job's status for each one. The first
 * StatusException or PublishException stops the loop and becomes a WARNING result, so later
 * galleries are left untouched; an OperationCanceledException becomes CANCEL_STATUS. Galleries
 * still in DRAFT are only removed locally through GalleryManager. All others get a body-less PUT
 * to a status URL, and selected error codes from it are turned into PublishException.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.PublishException;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The Class GalleryUpdateStatusJob.
 */
public class GalleryUpdateStatusJob extends Job {

    /**
     * The galleries to update, processed in list order; the list is used as given.
     */
    private final List<IGalleryReference> galleries;
    /** The gallery status. */
    private final GalleryStatus status;

    /**
     * Instantiates a new gallery update status job.
     *
     * @param status the status
     */
    public GalleryUpdateStatusJob(List<IGalleryReference> galleries, GalleryStatus status) {

        super("Updating Gallery Status");
        this.galleries = galleries;
        this.status = status;
    }

    /**
     * Only these three exception types are caught; any other unchecked exception propagates out of
     * run.
     */
    protected IStatus run(final IProgressMonitor monitor) {
        try {
            for(IGalleryReference gallery : galleries) {
                updateEventStatus(gallery, status);
            }
        }
        catch (OperationCanceledException oce){
            return Status.CANCEL_STATUS;
        }
        catch (StatusException se) {
            return new Status(
                    IStatus.WARNING,
                    "com.ixdedor.client.publisher",
                    se.getMessage(),
                    se);
        }
        catch(PublishException pe) {
            return new Status(
                    IStatus.WARNING,
                    "com.ixdedor.client.publisher",
                    pe.getMessage(), pe);
        }
        return Status.OK_STATUS;
    }

    public void updateEventStatus(final IGalleryReference gallery, final GalleryStatus status)
            throws StatusException, PublishException {

        // The check uses the gallery's current status, not the requested one, so a draft is
        // removed whatever status was asked for.
        if(gallery.getGalleryStatus() == GalleryStatus.DRAFT) {

            // a gallery in Draft state is removed from the local system
            GalleryManager.getInstance().removeGallery(gallery);
        }
        else {

            // The URL holds the current customer id from CustomerManager, the gallery id and the
            // requested status value.
            final String updateGalleryStatusUrl =
                    MessageFormat.format(
                            UrlProvider.URL_GALLERY_ID_UPDATE_STATUS,
                            CustomerManager.getInstance().getCustID(),
                            gallery.getID(),
                            status.getValue());

            final IQRestHttpResponse response =
                    ServerUtils.doServerPut(updateGalleryStatusUrl, null);

            // Only 403, 400 and 500 are handled; any other code, such as 404, returns normally and
            // counts as success. A 403 fails only when activating, and is ignored for every other
            // requested status.
            if (response.getStatusCode() == 403) { //Forbidden

                if(status == GalleryStatus.ACTIVE) {
                    throw new PublishException(-1);
                }
            }
            else if (response.getStatusCode() == 400) { //Bad Request
                throw new PublishException(91, "Unable to Update Gallery Status.");
            }
            else if (response.getStatusCode() == 500) { //Internal Server Error
                // The server's response body becomes the exception message.
                throw new PublishException(500, response.getResponse());
            }
        }
    }
}
