/*
 * Background job that deletes one price sheet on the server by sending a DELETE to the price-sheet
 * update URL. That URL is filled with the current customer ID and the sheet's ID.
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

/**
 * Deletes a pricesheet from the server
 */
public class DeletePricesheetJob extends Job {
	private PriceSheetReference priceSheetRef;

	public DeletePricesheetJob(PriceSheetReference priceSheetRef) {
		// The sheet name goes into the job label shown while the job runs, so priceSheetRef must
		// not be null.
		super(new StringBuilder("Removing ").append(priceSheetRef.getName()).append("...").toString());
		this.priceSheetRef = priceSheetRef;
	}

	protected IStatus run(IProgressMonitor monitor) {
		String custID = CustomerManager.getInstance().getCustID();
		String url = MessageFormat.format(UrlProvider.URL_PRICESHEETS_UPDATE, custID, priceSheetRef.getID());

		try {
			ServerUtils.doServerDelete(url);
		}
		catch (StatusException e) {
			// A failed request yields an ERROR status with only the message; the exception itself
			// is not attached.
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage());
		}
		return Status.OK_STATUS;
	}
}
