/*
 * Fetches a single order by customer id and order id in a user-visible Eclipse job, and stores the
 * resulting Order for the caller. run delegates to loadOrder, which GETs the order URL and
 * requires a 200 answer. A non-200 answer or a StatusException becomes a DataLoadException, which
 * run reports as a WARNING status, leaving getOrder null.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.order.Order;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * The Class LoadOrderJob.
 */
public class LoadOrderJob extends Job {

    /** The customer id. */
    private final String custID;

    /** The order id. */
    private final int orderID;

    /** The order. */
    private Order order;

    /**
     * Instantiates a new load order job.
     *
     * @param custID the customer id
     * @param orderID the order id
     */
    public LoadOrderJob(String custID, int orderID) {

        super("Get Order: " + orderID);
        this.order = null;
        this.custID = custID;
        this.orderID = orderID;
        // Same progress settings as the other load jobs: not kept in the progress view after it
        // ends, not shown in a dialog, and marked as a user job.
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
            loadOrder();
            return Status.OK_STATUS;
        }
        catch (DataLoadException dle) {
            return
                    new Status(
                            IStatus.WARNING,
                            "com.ixdedor.client.publisher",
                            dle.getMessage(),
                            dle);

        }
    }

    /**
     * Returns the order.
     *
     * @return the order
     */
    public Order getOrder() {

        // null until run has succeeded.
        return order;
    }

    /**
     * Load the order.
     * @throws DataLoadException if the order could not be loaded
     */
    private void loadOrder() throws DataLoadException {

        // The URL is built from the customer id and the numeric order id.
        final String url = MessageFormat.format(UrlProvider.URL_ORDER_ID, custID, orderID);

        try {
            final IQRestHttpResponse response =
                    ServerUtils.doServerGet(url);

            if(response.getStatusCode() == 200) {
                // The response body is parsed into an Order; this is the only place order is
                // assigned.
                order = Utils.deserialize(Order.class, response.getResponse());
            }
            else {
                // Any status other than 200 fails with code 23 and a message naming the order.
                throw new DataLoadException(
                        23,
                        "Failed to load Order: " + orderID);
            }
        }
        catch (StatusException se) {
            // Transport errors keep the StatusException as the cause but carry no code.
            throw new DataLoadException(
                    "Failed to load Order: " + orderID,
                    se);
        }
    }
}
