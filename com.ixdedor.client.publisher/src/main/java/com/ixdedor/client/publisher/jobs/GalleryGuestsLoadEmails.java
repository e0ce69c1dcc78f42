/*
 * Fetches the guest email addresses of one gallery as a background job: run builds the
 * gallery-guests URL from the current customer ID and the gallery ID, issues a GET through
 * ServerUtils, and parses a 200 response body as a JSON list of strings. Callers read the result
 * with getGuestEmails once the job has finished; the job carries the same SingleJobSchedulingRule
 * instance that the email-sending job sets.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GalleryGuestsLoadEmails extends Job
{

    private final int galleryID;
    /**
     * Null until run reaches the request, then reset to an empty list before the status check, so
     * any non-200 answer yields an empty list rather than an earlier result; if the request
     * throws, the field keeps whatever it held before.
     */
    private List<String> galleryGuests;

    public GalleryGuestsLoadEmails(int galleryID)
    {
        super("Loading Gallery Guest Emails");
        this.galleryID = galleryID;
        setRule(SingleJobSchedulingRule.STATIC_INSTANCE);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        monitor.beginTask("Loading Gallery Guest Emails...", 1);

        try
        {
            String url = MessageFormat.format(UrlProvider.URL_GALLERY_GUESTS, CustomerManager.getInstance().getCustID(), galleryID);

            IQRestHttpResponse response = ServerUtils.doServerGet(url);

            galleryGuests = new ArrayList<String>();

            if (response.getStatusCode() == 200)
            {
                galleryGuests = Utils.getListFromJsonString(String.class, response.getResponse());
            }

            monitor.worked(1);

        }
        catch (OperationCanceledException e)
        {
            return Status.CANCEL_STATUS;
        }
        catch (StatusException ex)
        {
            return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", ex.getMessage(), ex);
        }
        finally
        {
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    public List<String> getGuestEmails()
    {
        return galleryGuests;
    }
}
