/*
 * Reuses the invoice job's fetch, cache and launch steps, with the fulfillment URL and its own
 * file name.
 */
package com.ixdedor.client.publisher.order;

import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.order.ServiceOrderReference;

import java.text.MessageFormat;

/**
 * Shows a fulfillment (service order) document, fetched and cached like an order's invoice.
 */
public class ViewOrderFulfillmentJob extends ViewOrderPDFJob {

	public ViewOrderFulfillmentJob(ServiceOrderReference order) {
		// The "fulfillment-" prefix keeps these files apart from the "order-" invoice files in the
		// same folder.
		super("View Fulfillment: " + order.getID(),
				MessageFormat.format(UrlProvider.URL_ORDER_FULFILLMENT_INVOICE, order.getID()),
				"fulfillment-" + order.getID() + ".pdf");
	}
}
