/*
 * Keeps the customer's discount codes and talks to the server about them. refresh runs a
 * background job that fetches the list through fetchDiscountCodes and replaces the discounts
 * field. When that job ends, jobDoneAdapter tells every registered listener on the SWT display
 * thread. updateDiscount and deleteDiscounts send a PUT or DELETE in their own job, and when it
 * ends loadDiscountJobDoneAdapter calls refresh, so each change is followed by a reload and then
 * by listener notification. createDiscount posts a new code but only notifies the adapter the
 * caller passes, without reloading. getInstance creates one shared instance lazily.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.publisher.common.core.data.pricesheet.Discount;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class GeneralUseDiscountCodeManager {

	private static GeneralUseDiscountCodeManager instance;

	/**
	 * The last list loaded by refresh. It is null until the first fetch finishes, and it is set to
	 * null again when the server answers with anything but 200.
	 */
	List<Discount> discounts;

	public static GeneralUseDiscountCodeManager getInstance() {
		if (instance == null) {
			instance = new GeneralUseDiscountCodeManager();
		}
		return instance;
	}

	/**
	 * Returns the field itself, not a copy, so it may be null before the first successful refresh.
	 */
	public List<Discount> getDiscounts() {
		return discounts;
	}

	public void refresh() {
		Job job = new Job("Loading Discounts...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Assigned on the job's worker thread. Listeners learn of it through
					// jobDoneAdapter once the job ends, whether it returned OK or ERROR.
					discounts = fetchDiscountCodes();
				}
				catch (DataLoadException e) {
					// On a load failure the field keeps its previous list and the error goes to
					// the job framework as the job's result, but listeners are still notified.
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
				}
				return Status.OK_STATUS;
			}
		};
		job.addJobChangeListener(jobDoneAdapter);
		job.schedule();
	}

	public List<Discount> fetchDiscountCodes() throws DataLoadException {
		// Puts the customer id into the URL_DISCOUNT_CODES pattern. createDiscount uses the same
		// pattern as the target of its POST.
		String url = MessageFormat.format(UrlProvider.URL_DISCOUNT_CODES, CustomerManager.getInstance().getCustID());
		try {
			IQRestHttpResponse response = ServerUtils.doServerGet(url);
			// Only a 200 answer is parsed. Any other status falls through to return null, so
			// callers must handle a null result as well as the exception.
			if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				return Utils.getListFromJsonString(Discount.class, response.getResponse());
			}
		}
		catch (StatusException e) {
			// Transport failures become a DataLoadException, which refresh turns into an ERROR
			// status.
			throw new DataLoadException("Failed to load discounts.", e);
		}
		return null;
	}

	public void updateDiscount(final Discount discount) {
		Job job = new Job("Updating Discount...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Addresses a single code by putting both the customer id and the discount's id
				// into the pattern.
				String url = MessageFormat.format(UrlProvider.URL_DISCOUNT_CODE_ID, CustomerManager.getInstance()
						.getCustID(), discount.getID());
				try {
					String discountString = Utils.serializeToString(discount);
					IQRestHttpResponse response = ServerUtils.doServerPut(url, discountString,
							"application/json; charset=UTF-8", null);
					// Only 200 counts as success, and any other status ends the job with ERROR.
					// The reload through loadDiscountJobDoneAdapter still runs either way.
					if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

					}
					else {
						// Failed to update
						return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", "Failed to update discount code.");
					}
				}
				catch (StatusException e) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
				}
				return Status.OK_STATUS;
			}

		};
		// Chains a refresh after the update, so listeners see the list as the server returns it
		// rather than the locally edited object.
		job.addJobChangeListener(loadDiscountJobDoneAdapter);
		job.schedule();
	}

	public void createDiscount(final Discount result, JobChangeAdapter adapter) {
		Job job = new Job("Updating Discount...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String url = MessageFormat.format(UrlProvider.URL_DISCOUNT_CODES, CustomerManager.getInstance()
						.getCustID());
				try {
					String discountString = Utils.serializeToString(result);
					IQRestHttpResponse response = ServerUtils.doServerPost(url, discountString);
					// Creation expects 201 rather than 200, and any other code gives an ERROR
					// status.
					if (response.getStatusCode() == HttpURLConnection.HTTP_CREATED) {

					}
					else {
						// Failed to create
						return new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
								"Failed to create discount codes.");
					}
				}
				catch (StatusException e) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
				}
				return Status.OK_STATUS;
			}
		};

		// Without an adapter nothing follows this job: no reload and no listener call. A caller
		// that needs the new code in the list must call refresh itself.
		if (adapter != null) {
			job.addJobChangeListener(adapter);
		}

		job.schedule();
	}

	public void deleteDiscounts(final Discount discount) {
		Job job = new Job("Removing Discount...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String url = MessageFormat.format(UrlProvider.URL_DISCOUNT_CODE_ID, CustomerManager.getInstance()
						.getCustID(), discount.getID());
				try {
					IQRestHttpResponse response = ServerUtils.doServerDelete(url);
					if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

					}
					else {
						// Failed to remove
						return new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
								"Failed to create discount codes.");
					}
				}
				catch (StatusException e) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
				}
				return Status.OK_STATUS;
			}
		};
		job.addJobChangeListener(loadDiscountJobDoneAdapter);
		job.schedule();
	}

	/**
	 * Listeners are kept in registration order. A listener added twice is called twice.
	 */
	private List<DiscountCodeUpdateListener> listeners = new ArrayList<DiscountCodeUpdateListener>();

	public interface DiscountCodeUpdateListener {
		public void handleUpdate();
	}

	public void addListener(DiscountCodeUpdateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DiscountCodeUpdateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Runs on the job's thread after refresh. syncExec blocks that thread until each listener, one
	 * at a time, has handled the update on the display thread.
	 */
	public JobChangeAdapter jobDoneAdapter = new JobChangeAdapter() {
		public void done(IJobChangeEvent event) {
			// Loop through all the listeners
			for (final DiscountCodeUpdateListener listener : listeners) {
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						listener.handleUpdate();
					}
				});
			}
		}

	};

	/**
	 * Reloads after an update or delete whatever their result, and the reload then reaches the
	 * listeners through jobDoneAdapter.
	 */
	public JobChangeAdapter loadDiscountJobDoneAdapter = new JobChangeAdapter() {
		public void done(IJobChangeEvent event) {
			refresh();
		}
	};
}
