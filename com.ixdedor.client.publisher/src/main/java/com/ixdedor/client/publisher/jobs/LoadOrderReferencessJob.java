/*
 * Loads a filtered page of order references and an orders summary for one customer in a
 * user-visible Eclipse job. loadOrders turns the OrderFilterData into x-iq request headers through
 * appendHeaders, GETs the order list with them, then GETs the summary with the same headers.
 * Results land in fields that the getters read after the job ends. An EncoderException or
 * StatusException from either step becomes a DataLoadException and then a WARNING status.
 * appendHeaders is public and static, so other code can write the same filter headers into its own
 * map.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.order.OrderFilterData;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.order.OrderReference;
import com.ixdedor.common.core.data.order.OrdersSummary;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.EncoderException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * The Class LoadOrderReferencessJob.
 */
public class LoadOrderReferencessJob extends Job {

    /** The customer id. */
    private final String custID;

    /** The orders. */
    private List<OrderReference> orders;

    /** The filter data. */
    private OrderFilterData data;

    /** The order size. */
    private int orderSize = 100;

    /**
     * Set only when the summary request answers 200; otherwise it stays null.
     */
    private OrdersSummary ordersSummary = null;

    /**
     * Instantiates a new load order references job.
     *
     * @param custID the customer id
     * @param data the data
     */
    public LoadOrderReferencessJob(String custID, OrderFilterData data) {

        super("Getting Orders: " + custID);
        this.orders = null;
        this.custID = custID;
        this.data = data;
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
            loadOrders();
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
     * Returns the orders.
     *
     * @return the orders
     */
    public List<OrderReference> getOrders() {

        // null until the list request answers 200.
        return orders;
    }

    /**
     * Returns the order size.
     *
     * @return the order size
     */
    public int getOrderSize() {

        // Defaults to 100 and is replaced only when the list response carries the
        // x-iq-order-content-size header.
        return orderSize;
    }

    /**
     * Gets the orders summary.
     *
     * @return the orders summary
     */
    public OrdersSummary getOrdersSummary() {

        return ordersSummary;
    }

    /**
     * Load the filtered orders and the orders summary.
     *
     * @throws DataLoadException the data load exception
     */
    private void loadOrders() throws DataLoadException {

        try {

            String url = MessageFormat.format(UrlProvider.URL_ORDER_LIST, custID);

            final Map<String, String> headers = new HashMap<>();
            // The headers are built once and reused for both requests, so the summary sees the
            // same filters, including the x-iq-start index.
            appendHeaders(headers, data);

            IQRestHttpResponse response =
                    ServerUtils.doServerGet(url, headers);

            // A non-200 list answer is not an error: orders stays null and the summary is still
            // requested.
            if(response.getStatusCode() == 200) {
                orders = Utils.getListFromJsonString(OrderReference.class, response.getResponse());

                String size = response.getHeaders().get("x-iq-order-content-size");
                if(size != null) {
                    // The header value, for example "250", replaces the default size of 100.
                    orderSize = Integer.valueOf(size);
                }
            }

            url = MessageFormat.format(UrlProvider.URL_ORDER_SUMMARY, custID);

            response = ServerUtils.doServerGet(url, headers);

            // A non-200 summary answer leaves ordersSummary null without failing the job.
            if(response.getStatusCode() == 200) {
                ordersSummary = Utils.deserialize(OrdersSummary.class, response.getResponse());
            }
        }
        catch (EncoderException ee) {
            // Both failure types share one message and keep their cause.
            throw new DataLoadException(
                    "Failed to load Orders for customer: "
                            + custID,
                            ee);
        }
        catch (StatusException se) {
            throw new DataLoadException(
                    "Failed to load Orders for customer: "
                            + custID,
                            se);
        }
    }

    /**
     * Append headers.
     *
     * @param headers the headers
     * @param data the data
     * @throws EncoderException the encoder exception
     */
    public static void appendHeaders(Map<String, String> headers, OrderFilterData data)
            throws EncoderException {

        Set<String> headerParams = new HashSet<>();

        // The search header is sent only for non-empty search text, and its name is "x-iq-"
        // followed by the search type's value.
        if(data.getGallerySearchData() != null
                && !"".equals(data.getGallerySearchData())) {

            headers.put(
                    "x-iq-" + data.getGallerySearchType().getValue(),
                    data.getGallerySearchData());
        }

        // Order id and customer name are passed through unchanged whenever they are non-null.
        if(data.getOrderID() != null) {
            headers.put("x-iq-orderid", data.getOrderID());
        }
        if (data.getCustomerName() != null){
            headers.put("x-iq-customer-name", data.getCustomerName());
        }

        // Start and end dates use the shared SQL date format.
        if(data.getStartDate() != null) {
            headers.put("x-iq-start-date", CommonFormats.SQL_DATE_FORMAT.format(data.getStartDate()));
        }

        if(data.getEndDate() != null) {
            headers.put("x-iq-end-date", CommonFormats.SQL_DATE_FORMAT.format(data.getEndDate()));
        }

        // A batch date wins over the pending-payout flag; only when no batch date is set does
        // Pending.YES send "-1" in the same header.
        if(data.getBatchInformation() != null
                    && data.getBatchInformation().getBatchDate() != null) {

            headers.put(
                    "x-iq-batch-date",
                    CommonFormats.SQL_DATE_FORMAT.format(
                            data.getBatchInformation().getBatchDate()));
        }
        else if (data.getPendingPayout() == com.ixdedor.client.publisher.order.OrderFilterData.Pending.YES) {
            headers.put("x-iq-batch-date", "-1");
        }

        // JobType.NONE is treated like no filter and sends nothing; otherwise the numeric job type
        // id is sent.
        if(data.getJobType() != null && data.getJobType() != JobType.NONE) {
           headers.put("x-iq-job-type", String.valueOf(data.getJobType().getID()));
        }

        // getFilterOrderStatusList must be non-null; an empty list sends no status header.
        if(!data.getFilterOrderStatusList().isEmpty()) {
            // comma-separated list of status ids
            String status = "";
            for (OrderStatus s : data.getFilterOrderStatusList()) {
                status += s.getID() + ",";
            }
            // Drops the trailing comma; for example, ids 2 and 5 build "2,5," and end as "2,5".
            status = status.substring(0, status.length() - 1);
            headers.put("x-iq-status", status);
        }

        // The start index is always sent, even when no other filter is set.
        headers.put("x-iq-start", String.valueOf(data.getStartIndex()));
    }
}
