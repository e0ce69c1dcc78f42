/*
 * Holds the customer's marketing campaigns in memory and reloads them from the server in a
 * background job. refresh fetches the list and deserializes it with the inherited
 * serializerDeserializer and ioData. It then replaces the contents of the campaigns list in place,
 * and calls the optional listener when the job ends, whether or not the load worked. The
 * getCampaign lookups search that list by numeric id. One takes the id directly; the other first
 * pulls the id out of an item handle.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.AbstractServerManager;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class MarketingCampaignManager extends AbstractServerManager {

	private static MarketingCampaignManager instance;

	// ========================================================================
	// Fields
	// ========================================================================
	private List<MarketingCampaign> campaigns;

	// ========================================================================
	// Methods
	// ========================================================================

	// ------------------------------------------------------------------------
	// Constructors

	private MarketingCampaignManager() {
		super();

		// A copy-on-write list lets lookups iterate while a refresh clears and refills it, without
		// a concurrent modification error. A reader can still see the list empty between clear and
		// addAll.
		campaigns = new CopyOnWriteArrayList<MarketingCampaign>();
	}

	public static MarketingCampaignManager getInstance() {
		if (instance == null) {
			instance = new MarketingCampaignManager();
		}
		return instance;
	}

	// ------------------------------------------------------------------------
	// Methods

	public void refresh(final MarketingCampaignManagerUpdateListener listener) {
		Job job = new Job("Refreshing Marketing Campaigns...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = null;
				String url = MessageFormat.format(UrlProvider.URL_MARKETING_CAMPAIGNS, CustomerManager.getInstance()
						.getCustID());
				try {
					List<MarketingCampaign> data = null;
					IQRestHttpResponse response = ServerUtils.doServerGet(url);
					if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
						data = serializerDeserializer
								.deserializeList(ioData, MarketingCampaign.class, response.getResponse());
						// A null result leaves the previous campaigns in place instead of emptying
						// the list.
						if (data != null) {
							campaigns.clear();
							campaigns.addAll(data);
						}
					}
					// Reached for any status code, so a non-200 answer still reports OK and keeps
					// the previous campaigns.
					status = Status.OK_STATUS;
				}
				catch (StatusException e) {
					status = new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
							"Failed to load marketing campaigns", e);
				}
				catch (DeserializeException e) {
					status = new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
							"Failed to load marketing campaigns", e);
				}
				return status;
			}
		};
		// The listener is called on the job's thread, not the display thread, and it is called
		// after failures too.
		if (listener != null) {
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					listener.handleMarketingCampaignManagerUpdate();
				}
			});
		}
		job.schedule();
	}

	// ------------------------------------------------------------------------
	// Data Retrieval Methods

	public List<MarketingCampaign> getCampaigns() {
		// Returns the live list, so callers see later refreshes, while any iterator they hold
		// works on a snapshot.
		return campaigns;
	}

	/**
	 * Linear search that returns the first campaign with that id, or null when none matches,
	 * including before the first refresh.
	 */
	public MarketingCampaign getCampaign(int id) {
		for (MarketingCampaign campaign : campaigns) {
			if (campaign.getID() == id) {
				return campaign;
			}
		}
		return null;
	}

	/**
	 * Reads the campaign part of the handle. A handle without that part, or one that raises
	 * StatusException, yields null.
	 */
	public MarketingCampaign getCampaign(IItemHandle handle) {
		try {
			String id = handle.getIdentifierForURI(MarketingCampaign.ITEM_TYPE.getItemTypeURI());
			if (id == null) {
				return null;
			}
			return getCampaign(Utils.convertToInteger(id));
		}
		catch (StatusException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------------
	// Listeners
	public interface MarketingCampaignManagerUpdateListener {
		public void handleMarketingCampaignManagerUpdate();
	}
}
