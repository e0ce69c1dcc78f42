/*
 * Loads the customer's service orders from the server under a filter, and releases orders. refresh
 * turns the filter into x-iq request headers and runs the GET in a job. It then replaces
 * serviceOrders and the server-reported count, fills in each order's parent handle, and tells
 * every registered listener which filter the result belongs to. Every load job is given the same
 * loadRule. releaseOrders sends one PUT per distinct order or batch and reports back only through
 * the adapter the caller supplies.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.AbstractServerManager;
import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.client.publisher.order.OrderFulfillmentFilterData;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.CommonHeaders;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.order.OrderGalleryFiltering;
import com.ixdedor.common.core.data.order.ServiceOrder;
import com.ixdedor.common.core.data.order.ServiceOrderReference;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class OrderFulfillmentManager extends AbstractServerManager {

	private static OrderFulfillmentManager instance;

	// ========================================================================
	// Fields
	// ========================================================================
	private List<ServiceOrderReference> serviceOrders;
	/**
	 * Listeners are called in registration order from the load job's thread.
	 */
	private List<IOrderFulfillmentManagerUpdateListener> listeners;
	/**
	 * The order count the server reports in the x-iq-order-content-size header. It keeps its
	 * previous value when a response is not 200 or lacks that header.
	 */
	private int serverOrderSize;
	/**
	 * Loads run one at a time, in the order asked, so the last filter asked is the one shown.
	 */
	private final SingleJobSchedulingRule loadRule = new SingleJobSchedulingRule();

	// ========================================================================
	// Methods
	// ========================================================================

	// ------------------------------------------------------------------------
	// Constructors

	private OrderFulfillmentManager() {
		super();

		serviceOrders = new ArrayList<ServiceOrderReference>();
		listeners = new ArrayList<IOrderFulfillmentManagerUpdateListener>();
	}

	public static OrderFulfillmentManager getInstance() {
		if (instance == null) {
			instance = new OrderFulfillmentManager();
		}
		return instance;
	}

	// ------------------------------------------------------------------------
	// Methods

	public void refresh(final OrderFulfillmentFilterData filterData) {
		Job job = new Job("Refreshing Orders...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					// With a null filter no headers are sent at all, not even x-iq-start.
					Map<String, String> headers = new HashMap<String, String>();
					
					if (filterData != null) {
						
						//Order ID
						if (filterData.getOrderID() != null) {
							headers.put("x-iq-orderid", filterData.getOrderID());
						}
						
						//Dates
						if (filterData.getStartDate() != null) {
							headers.put("x-iq-start-date", CommonFormats.SQL_DATE_FORMAT.format(filterData.getStartDate()));
						}

						if (filterData.getEndDate() != null) {
							headers.put("x-iq-end-date", CommonFormats.SQL_DATE_FORMAT.format(filterData.getEndDate()));
						}


						//Gallery Stuff
						if (filterData.getGallerySearchData() != null && !filterData.getGallerySearchData().isEmpty()) {
							// At most one gallery header is sent, chosen by the search type. A
							// type outside these five adds nothing even when search text is
							// present.
							if (filterData.getGallerySearchType() == OrderGalleryFiltering.GALLERY_ID) {
								headers.put(CommonHeaders.GALLERY_ID, filterData.getGallerySearchData());
							} else if (filterData.getGallerySearchType() == OrderGalleryFiltering.KEYWORD) {
								headers.put(CommonHeaders.KEYWORD, filterData.getGallerySearchData());
							} else if (filterData.getGallerySearchType() == OrderGalleryFiltering.TITLE) {
								headers.put(CommonHeaders.TITLE, filterData.getGallerySearchData());
							} else if (filterData.getGallerySearchType() == OrderGalleryFiltering.REFERENCE) {
								headers.put(CommonHeaders.REFERENCE, filterData.getGallerySearchData());
							} else if (filterData.getGallerySearchType() == OrderGalleryFiltering.SUBJECT) {
								headers.put(CommonHeaders.STUDENT_IDENTIFIER, filterData.getGallerySearchData());
							}
						}

						//General Search Flags
						if( filterData.getType() == OrderFulfillmentFilterData.FilterType.MY_STUDIO) {
							headers.put("x-iq-mystudio", Boolean.TRUE.toString());
						}
						else if( filterData.getType() == OrderFulfillmentFilterData.FilterType.EXTERNAL) {
							headers.put("x-iq-external", Boolean.TRUE.toString());
						}
						
						if( filterData.isHeld()) {
							headers.put("x-iq-held", Boolean.TRUE.toString());
						}
						
						//Job Type
						if( filterData.getJobType() != null && filterData.getJobType() != JobType.NONE ) {
							headers.put("x-iq-job-type", String.valueOf(filterData.getJobType().getID()));
						}
						
						//Status
						if (!filterData.getFilterOrderStatusList().isEmpty()) {
							// Joins the status ids with commas and then trims the trailing one.
							// For example, ids 2, 5 and 7 build "2,5,7," and become "2,5,7". The
							// isEmpty check above keeps substring from running on an empty string.
							String status = "";
							for (OrderStatus s : filterData.getFilterOrderStatusList()) {
								status += s.getID() + ",";
							}
							status = status.substring(0, status.length() - 1);
							headers.put("x-iq-status", status);
						}

						// The page start index is sent whenever a filter is given.
						headers.put("x-iq-start", String.valueOf(filterData.getStartIndex()));

					}
					
					String url = MessageFormat.format(UrlProvider.URL_SERVICE_ORDERS, CustomerManager.getInstance()
							.getCustID());
					IQRestHttpResponse response = ServerUtils.doServerGet(url, headers);
					if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
						// The whole field is replaced by a new list rather than refilled in place.
						serviceOrders = serializerDeserializer.deserializeList(ioData, ServiceOrderReference.class,
								response.getResponse());
						String size = response.getHeaders().get("x-iq-order-content-size");
						if( size != null ) {
							// Integer.valueOf throws NumberFormatException on a non-numeric
							// header. Neither catch below handles that exception.
							serverOrderSize = Integer.valueOf(size);
						}

					}
					// Runs for any status code, so on a non-200 answer it walks the previous list
					// again. Each order's parent is set to the part of its own handle up to the
					// service item.
					for (ServiceOrderReference ref : serviceOrders) {
						ref.setParentHandle(ref.getItemHandle().getHandleUpTo(Service.ITEM_TYPE.getItemTypeURI()));
					}
				}
				catch (StatusException e) {
					// Only the exception's message is kept, not the exception as cause. Listeners
					// are still called.
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage());
				}
				catch (DeserializeException e) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage());
				}
				return Status.OK_STATUS;
			}

		};

		// Listeners receive the filter so they can tell which request this result answers. They
		// run on the job's thread, and they run after failures too.
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				for (IOrderFulfillmentManagerUpdateListener listener : listeners) {
					listener.handleOrderFulifillmentManagedUpdated(filterData);
				}
			}

		});

		job.setRule(loadRule);
		job.schedule();
	}

	// ------------------------------------------------------------------------
	// Data Retrieval Methods

	public List<ServiceOrderReference> getServiceOrders() {
		// Returns the current list object. A later refresh swaps in a new list rather than
		// changing this one, so a held reference goes stale.
		return serviceOrders;
	}

	// ------------------------------------------------------------------------
	// Listeners

	public interface IOrderFulfillmentManagerUpdateListener {
		public void handleOrderFulifillmentManagedUpdated(OrderFulfillmentFilterData filterData);
	}

	public void addListener(IOrderFulfillmentManagerUpdateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IOrderFulfillmentManagerUpdateListener listener) {
		listeners.remove(listener);
	}

	public int getServerOrderSize() {
		return serverOrderSize;
	}

	public void releaseOrders(final List<ServiceOrderReference> refs, IJobChangeListener adapter) {
		Job job = new Job("Releasing Orders...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Orders in the same batch share one id, so this set gives one release call per
				// batch or standalone order. For example, orders 10 and 11 in batch 40 plus a
				// standalone order 12 give PUTs for 40 and 12 only.
				Set<Integer> orderIDs = new HashSet<Integer>();
				IStatus result = Status.OK_STATUS;
				for (ServiceOrderReference o: refs) {
					int id = o.getID();
					// A batch id, when present, replaces the order's own id in the release URL.
					if( o.getBatchOrderID() != null ) {
						id = o.getBatchOrderID();
					}
					if (!orderIDs.contains(id)) {
						IItemHandle handle = o.getItemHandle();
						IItemHandle serviceHandle = handle.getHandleUpTo(Service.ITEM_TYPE.getItemTypeURI());
						IItemHandle releaseHandle = serviceHandle.append(new ItemHandle(ServiceOrder.ITEM_TYPE, String
								.valueOf(id)));
						
						// The URL is the publisher base, then the service handle with a
						// ServiceOrder item for the chosen id, then /release.
						String url = CommonURLProvider.URL_PUB_BASE + releaseHandle + "/release";
						try {
							ServerUtils.doServerPut(url, null);
							System.out.println();
						}
						catch (StatusException e) {
							e.printStackTrace();
							// A failure does not stop the loop. The remaining orders are still
							// released, and the job returns the last error seen.
							result = new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage());
						}
						
						// The id is marked as handled even when its call failed, so the same order
						// or batch is not tried again within this job.
						orderIDs.add(id);
					}

				}

				return result;
			}

		};

		if (adapter != null) {
			job.addJobChangeListener(adapter);
		}

		job.schedule();
	}
}
