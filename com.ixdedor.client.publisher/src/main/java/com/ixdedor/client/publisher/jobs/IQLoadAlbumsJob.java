/*
 * Loads a customer's albums through DataUtils in a user-visible Eclipse job and keeps them for the
 * caller to read afterwards. A DataLoadException becomes a WARNING status, and in that case
 * getAlbumList stays null.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.utils.DataUtils;
import com.ixdedor.common.core.data.album.Album;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

public class IQLoadAlbumsJob extends Job {

    /** The customer id. */
    private final String custId;

    /** The loaded albums. */
    private List<Album> albumList;

    /**
     * Instantiates a new load albums job.
     * @param customerId the customer id
     */
    public IQLoadAlbumsJob(String customerId) {
        super("Get Events: " + customerId);
        this.custId = customerId;
        // The progress view is told not to keep the finished job and not to show it in a dialog,
        // while setUser marks it as a user-initiated job.
        setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.FALSE);
        setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);
        setUser(true);
    }

    /* (non-Javadoc)
     * @see
     * org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor
     * )
     */
    protected IStatus run(IProgressMonitor monitor) {

        try {
            // The list is set only on success.
            this.albumList = DataUtils.getAlbums(custId);
        } catch (DataLoadException e) {
            return
                    new Status(
                            IStatus.WARNING,
                            "com.ixdedor.client.publisher",
                            e.getMessage(),
                            e);

        }
        return Status.OK_STATUS;
    }

    /**
     * Returns the loaded albums.
     *
     * @return the album list
     */
    public List<Album> getAlbumList() {

        // null until run has finished successfully, so read it only after the job completes.
        return albumList;
    }
}
