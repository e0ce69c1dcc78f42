package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.exception.IxdeDorException;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.client.publisher.jobs.LoadOrderJob;
import com.ixdedor.client.publisher.jobs.LoadOrderReferencessJob;
import com.ixdedor.client.publisher.order.OrderFilterData;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.order.BatchInformation;
import com.ixdedor.common.core.data.order.Order;
import com.ixdedor.common.core.data.order.OrderReference;
import com.ixdedor.common.core.data.order.OrdersSummary;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * 
 * Manages retrieved orders for display
 */
public class OrdersManager {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static OrdersManager instance;
	/**
	 * Replaced wholesale by refresh, so a list obtained earlier from getOrders keeps the old
	 * contents.
	 */
	private List<OrderReference> orders = new ArrayList<OrderReference>();
	private List<OrdersManagerUpdateListener> listeners = new ArrayList<OrdersManagerUpdateListener>();
	/**
	 * Cleared and refilled in place, so the list returned by getBatchInformation stays the same
	 * object across refreshes.
	 */
	private List<BatchInformation> batchInfos = new CopyOnWriteArrayList<BatchInformation>();
	/**
	 * The order count the server reports, which can differ from orders.size().
	 */
	private int serverOrderSize;
	private OrdersSummary ordersSummary;
	private boolean autoRefresh = false;
	/**
	 * Order loads run one at a time, in the order asked, so the last filter asked is the one
	 * shown.
	 */
	private final SingleJobSchedulingRule loadRule = new SingleJobSchedulingRule();

	public interface OrdersManagerUpdateListener {
		public void handleOrderManagerUpdate(OrderFilterData data);
	}

	private OrdersManager() {
	}

	public static OrdersManager getInstance() {
		if (instance == null)
			instance = new OrdersManager();
		return instance;
	}

	public void addListener(OrdersManagerUpdateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OrdersManagerUpdateListener listener) {
		listeners.remove(listener);
	}

	public List<OrderReference> getOrders() {
		return orders;
	}

	/**
	 * Load a fully-formed order.
	 * 
	 * @param order
	 *            the order to load.
	 * @param jobListener
	 *            An adapter for handling the triggering actions after the job
	 * @param join
	 *            Whether to block the thread waiting for this job to finish
	 */
	public void loadOrder(final Order order, JobChangeAdapter jobListener, boolean join) {
		// The customer ID is read when the job is created, not when it runs.
		LoadOrderJob loadOrderJob = new LoadOrderJob(CustomerManager.getInstance().getCustID(), order.getID());
		loadOrderJob.setProperty(IProgressConstants.ICON_PROPERTY,
				Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iqIcon16_KO.png"));

		if (jobListener != null) {
			loadOrderJob.addJobChangeListener(jobListener);
		}

		loadOrderJob.schedule();
		// Blocks the calling thread until the job ends; if interrupted, the trace is printed and
		// the method returns while the job may still be running.
		if (join) {
			try {
				loadOrderJob.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Load an order -- this order wont be fully formed, it'll just contain the data required for displaying on the
	 * order detail page.
	 * 
	 * @param data
	 *            Order information contained in the url to fetch data for
	 */
	public void refresh(final OrderFilterData data) {
		final LoadOrderReferencessJob loadOrdersJob = new LoadOrderReferencessJob(CustomerManager.getInstance()
				.getCustID(), data);

		loadOrdersJob.setProperty(IProgressConstants.ICON_PROPERTY,
				Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iqIcon16_KO.png"));

		// done runs on a job thread, so listener calls are moved to the UI thread with syncExec.
		loadOrdersJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().isOK()) {
					List<OrderReference> newOrder = loadOrdersJob.getOrders();
					// A null list keeps the previous orders, size and summary, but listeners are
					// still notified.
					if (newOrder != null) {
						orders = newOrder;
						serverOrderSize = loadOrdersJob.getOrderSize();
						ordersSummary = loadOrdersJob.getOrdersSummary();
					}
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							for (OrdersManagerUpdateListener listener : listeners) {
								listener.handleOrderManagerUpdate(data);
							}
						}
					});
				} else {
					// Only IxdeDorException failures reach the user; any other failure ends with
					// no notification.
					if (event.getResult().getException() != null
							&& event.getResult().getException() instanceof IxdeDorException) {
						final IxdeDorException iqEx = (IxdeDorException) event.getResult().getException();
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								IxdeDorExceptionUtil.handleException(iqEx, Display.getDefault().getActiveShell());
							}
						});
					}
				}
			}
		});
		loadOrdersJob.setRule(loadRule);
		loadOrdersJob.schedule();
	}

	/**
	 * Load the payout batch information for the current customer in a background job
	 */
	public void refreshBatchDates() {

		Job batchLoader = new Job("Loading Payout Dates...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				String custID = CustomerManager.getInstance().getCustID();

				try {
					IQRestHttpResponse response = ServerUtils.doServerGet(MessageFormat.format(
							UrlProvider.URL_ORDER_BATCH_INFORMATION, custID));

					// A null response or any status but 200 keeps the previous batch infos and
					// still returns OK.
					if (response != null && response.getStatusCode() == 200) {

						// The server will return a List<BatchInformation>
						String json = response.getResponse();

						List<BatchInformation> newDates = Utils.getListFromJsonString(BatchInformation.class, json);
						batchInfos.clear();
						batchInfos.addAll(newDates);

					}

				} catch (StatusException e) {
					DataLoadException ex = new DataLoadException("Failed to load Payout Dates for customer: " + custID,
							e);
					// A failure keeps the existing batch infos and yields a WARNING status that
					// carries the wrapped exception.
					return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", ex.getMessage(), ex);
				}

				return Status.OK_STATUS;

			}
		};

		batchLoader.schedule();
	}

	public List<BatchInformation> getBatchInformation() {
		return batchInfos;
	}

	/**
	 * Get the actual size of the list of orders associated with this manager (How many orders the server knowns about)
	 */
	public int getServerOrderSize() {
		return serverOrderSize;
	}

	/**
	 * Get the order summary fetched with the last server request of orders
	 * 
	 * @return the order summary object
	 */
	public OrdersSummary getOrdersSummary() {
		return ordersSummary;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

}
