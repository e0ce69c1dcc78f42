/*
 * Asks the server to remove one album by sending an empty PUT to the remove URL, which is built
 * from the current customer ID and the album's folder. The result depends only on whether the call
 * throws: a cancel becomes CANCEL_STATUS, a StatusException becomes a WARNING status carrying the
 * exception, and anything else reports OK.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.album.Album;
import com.ixdedor.common.core.data.support.StatusException;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AlbumRemoveJob extends Job {

	private final Album album;

	public AlbumRemoveJob(Album album) {
		super("Removing Album");
		this.album = album;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// The customer ID is looked up when the job runs, not when it is constructed.
			String url = MessageFormat.format(UrlProvider.URL_ALBUM_REMOVE, CustomerManager.getInstance().getCustID(), album.getFolder());
			ServerUtils.doServerPut(url, "");

		} catch (OperationCanceledException e) {
			return Status.CANCEL_STATUS;
		} catch (StatusException e) {
			return new Status(Status.WARNING, "com.ixdedor.client.publisher", e.getMessage(), e);
		}

		return Status.OK_STATUS;
	}
}
