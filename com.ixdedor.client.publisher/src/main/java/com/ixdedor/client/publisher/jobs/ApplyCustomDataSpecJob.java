/*
 * Attaches one custom data spec to every gallery in a list by sending one PUT per gallery, with
 * the customer, gallery and spec IDs in the URL. A gallery whose response is not 200 is recorded
 * and skipped rather than stopping the run. Callers read those galleries through
 * getNotUpdatedGalleries once the job has finished. After the loop, the online gallery list and
 * the spec list are refreshed so that local views pick up the server's changes.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.CustomDataSpec;
import com.ixdedor.publisher.common.core.GalleryReference;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ApplyCustomDataSpecJob extends Job {

	private List<GalleryReference> galleries;
	private CustomDataSpec customDataSpec;
	/**
	 * Created once in the constructor and never cleared, so it collects failures across every run
	 * of this job instance.
	 */
	private List<GalleryReference> notUpdatedGalleries;
	
	public ApplyCustomDataSpecJob(List<GalleryReference> galleries, CustomDataSpec customDataSpec) {
		super("Applying Custom Data...");
		notUpdatedGalleries = new ArrayList<>();
		this.galleries = galleries;
		this.customDataSpec = customDataSpec;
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
		
				url = MessageFormat.format(UrlProvider.URL_GALLERY_CUSTOM_DATA_UPDATE, custID, gallery.getID(), customDataSpec.getID());
				response = ServerUtils.doServerPut(url, null);
				
				// Any status other than 200 counts as not updated, including 201. The loop then
				// moves on to the next gallery.
				if(response.getStatusCode() != 200){
					notUpdatedGalleries.add(gallery);
				}
				
	            monitor.worked(1);
			}
			
			GalleryManager.getInstance().refresh(GalleryManager.Refresh.ONLINE);
			CustomDataSpecManager.getInstance().refresh();
		
		} catch (StatusException e) {
			return new Status(Status.ERROR, "com.ixdedor.client.publisher", e.getMessage());
		}
		
		return Status.OK_STATUS;
	}

	public List<GalleryReference> getNotUpdatedGalleries(){
		return notUpdatedGalleries;
	}
	

}
