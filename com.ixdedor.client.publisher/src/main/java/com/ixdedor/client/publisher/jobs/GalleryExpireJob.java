package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GalleryExpireJob extends Job {

	private final List<IGalleryReference> galleries;
	private Date date;
	
	public GalleryExpireJob(List<IGalleryReference> events){
		this(events, null);
	}
	
	/**
	 * @param galleries
	 * @param date the expiration date, defaults to yesterday when null
	 */
	public GalleryExpireJob(List<IGalleryReference> galleries, Date date) {
		super("Expiring Galleries");
		this.galleries = galleries;
		// A null date defaults to one day before the job is constructed, not before it runs.
		if(date == null){
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			date = cal.getTime();
		}
		this.date = date;
	}

	protected IStatus run(IProgressMonitor monitor) {
		try {
			// Galleries are handled in list order. The first StatusException stops the rest, skips
			// the refresh and returns WARNING.
			monitor.beginTask("", galleries.size());

			for (IGalleryReference event : galleries) {
				expireEvent(event);
				monitor.worked(1);
			}
			// The online list is refreshed once, after every gallery has been handled.
			GalleryManager.getInstance().refresh(GalleryManager.Refresh.ONLINE);
		}
		catch (OperationCanceledException e) {
			return Status.CANCEL_STATUS;
		}
		catch (StatusException e) {
			return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", e.getMessage(), e);
		}

		return Status.OK_STATUS;
	}

	/**
	 * Expires a gallery, if the gallery is a draft it is removed instead
	 * 
	 * @param gallery
	 */
	public void expireEvent(IGalleryReference gallery) throws StatusException {
		
		// check if the gallery is a draft and has not been published
		if (gallery.getGalleryStatus() == GalleryStatus.DRAFT) {
			// A draft has never been published, so it is removed instead of being given an expiry
			// date.
			GalleryManager.getInstance().removeGallery(gallery);
		}
		// event is online
		else {
			// update the expire date of the gallery
			String url = MessageFormat.format(UrlProvider.URL_GALLERY_EXPIRATION_DATE_UPDATE, CustomerManager.getInstance()
				.getCustID(), gallery.getID(), CommonFormats.IQ_OLD_DATE_FORMAT.format(date));
			ServerUtils.doServerPut(url, null);
		}
	}
}
