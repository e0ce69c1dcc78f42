/*
 * Background job that deletes one discount on the server by sending a DELETE to a URL built from
 * the current customer ID and the discount's ID. If the request fails it returns an ERROR status
 * with the exception message.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.publisher.common.core.data.pricesheet.Discount;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Deletes a discount on the server
 */
public class DeleteDiscountCodeJob extends Job {

	private Discount discount;

	public DeleteDiscountCodeJob(Discount discount) {
		// The job label includes the discount code, for example "Removing SPRING10..." for the
		// code SPRING10, so the constructor needs a non-null discount.
		super(new StringBuilder("Removing ").append(discount.getCode()).append("...").toString());
		this.discount = discount;
	}

	protected IStatus run(IProgressMonitor monitor) {
		String custID = CustomerManager.getInstance().getCustID();
		String url = MessageFormat.format(UrlProvider.URL_DISCOUNT_CODE_ID, custID, discount.getID());

		try {
			ServerUtils.doServerDelete(url);
		}
		catch (StatusException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage());
		}
		return Status.OK_STATUS;
	}

}
