/*
 * Archives or unarchives one price sheet with a PUT. The archive flag chooses which of the two
 * URLs is used, and the customer and price sheet IDs are formatted into it. A StatusException
 * yields ERROR with its message; otherwise the job reports OK.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ArchivePriceSheetJob extends Job {

	private PriceSheetReference priceSheetRef;
	private boolean archive;

	public ArchivePriceSheetJob(PriceSheetReference priceSheetRef, boolean archive) {
		// The flag also selects the job name, for example "Archiving " followed by the sheet name
		// and "...".
		super((archive ? "Archiving " : "Unarchiving ") + priceSheetRef.getName() + "...");
		this.priceSheetRef = priceSheetRef;
		this.archive = archive;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		String custID = CustomerManager.getInstance().getCustID();
		// The URL is built before the try block, so only the PUT call is covered by the
		// StatusException handler.
		String url = MessageFormat.format(archive ? UrlProvider.URL_PRICESHEETS_ARCHIVE : UrlProvider.URL_PRICESHEETS_UNARCHIVE, custID,
				priceSheetRef.getID());
		try {
			ServerUtils.doServerPut(url, null);
		} catch (StatusException e) {
			return new Status(Status.ERROR, "com.ixdedor.client.publisher", e.getMessage());
		}
		return Status.OK_STATUS;
	}
}
