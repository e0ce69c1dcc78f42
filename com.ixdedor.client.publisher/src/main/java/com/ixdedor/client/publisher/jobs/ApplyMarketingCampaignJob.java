/*
 * Links a marketing campaign to each gallery in the list through one PUT per gallery, and keeps
 * the galleries whose reply is not 200. After the loop only the online gallery list is refreshed;
 * unlike the other apply jobs, no separate manager is reloaded here. A null campaign is allowed
 * and is sent as ID 0.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.GalleryReference;
import com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ApplyMarketingCampaignJob extends Job {

	private List<GalleryReference> galleries;
	private MarketingCampaign marketingCampaign;
	/**
	 * Holds the galleries the server refused; it is read through getNotUpdatedGalleries and is
	 * never cleared.
	 */
	private List<GalleryReference> notUpdatedGalleries;
	
	public ApplyMarketingCampaignJob(List<GalleryReference> galleries, MarketingCampaign marketingCampaign) {
		super("Applying Marketing Campaign...");
		notUpdatedGalleries = new ArrayList<>();
		this.galleries = galleries;
		this.marketingCampaign = marketingCampaign;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Tracking
		monitor.beginTask("", galleries.size());

		String custID, url;
		IQRestHttpResponse response;
		try {
			custID = CustomerManager.getInstance().getCustID();
		
			for(GalleryReference gallery : galleries){
		
				// With marketingCampaign null, 0 is formatted into the campaign slot of the URL
				// instead of an ID.
				url = MessageFormat.format(UrlProvider.URL_GALLERY_MARKETING_CAMPAIGN_UPDATE, custID, gallery.getID(), marketingCampaign == null ? 0 : marketingCampaign.getID());
				response = ServerUtils.doServerPut(url, null);
				
				// Only exactly 200 counts as success here; other codes add the gallery to the
				// failure list and do not throw.
				if(response.getStatusCode() != 200){
					notUpdatedGalleries.add(gallery);
				}
				
	            monitor.worked(1);
			}
	        
			GalleryManager.getInstance().refresh(GalleryManager.Refresh.ONLINE);
		
		} catch (StatusException e) {
			return new Status(Status.ERROR, "com.ixdedor.client.publisher", e.getMessage());
		}
		
		return Status.OK_STATUS;
	}

	public List<GalleryReference> getNotUpdatedGalleries(){
		return notUpdatedGalleries;
	}
	

}
