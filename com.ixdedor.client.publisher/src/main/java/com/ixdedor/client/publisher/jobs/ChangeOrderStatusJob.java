/*
 * Background job that sets one status on a list of service orders. It sends the same serialized
 * body, holding the status name under orderStatus, as a PUT to each order's status URL. A failure
 * on one order is collected rather than stopping the loop. It returns an error multi-status if any
 * order failed, otherwise OK.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.order.ServiceOrderReference;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ChangeOrderStatusJob extends Job {

	private List<ServiceOrderReference> orders;
	private OrderStatus status;

	public ChangeOrderStatusJob(List<ServiceOrderReference> orders, OrderStatus status) {
		super("Updating Order Status");
		this.orders = orders;
		this.status = status;
	}

	@SuppressWarnings("unchecked")
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Updating Status", orders.size());

		// the customer ID for the current session
		String customerID = CustomerManager.getInstance().getCustID();
		List<IStatus> results = new ArrayList<IStatus>();

		// The body is built once before the loop because it is identical for every order; only the
		// URL changes per order.
		HashMap<String, String> content = new HashMap<String, String>();
		content.put("orderStatus", status.getName());
		String putContent = Utils.serializeToString(content);

		for (ServiceOrderReference order : orders) {
			monitor.subTask(Integer.toString(order.getID()));

			// The item handle is appended straight after the publisher base URL with no separator
			// added, then /status follows.
			String url = new StringBuilder(CommonURLProvider.URL_PUB_BASE).append(order.getItemHandle()).append("/status").toString();
			IQRestHttpResponse response;
			try {
				response = ServerUtils.doServerPut(url, putContent);
				response.getResponse();
			}
			catch (StatusException e) {
				// A failed PUT is recorded with its exception and the loop goes on, so one failing
				// order does not block the others.
				results.add(new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e));
			}
		}

		// populate a multi-status if there were any errors updating order status
		if (!results.isEmpty()) {
			return new MultiStatus("com.ixdedor.client.publisher", IStatus.ERROR, results
					.toArray(new IStatus[results.size()]), "Error Updating Order Status", new Throwable());
		}

		return Status.OK_STATUS;
	}
}
