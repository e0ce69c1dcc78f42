/*
 * Retires a catalog by setting its retirement date when none is set, then publishing it and
 * waiting for the publish to finish.
 */
package com.ixdedor.client.catalogeditor.jobs;

import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.common.core.data.lab.Catalog;

import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CatalogRetireJob extends Job {

	private Catalog catalog;
	
	public CatalogRetireJob(Catalog catalog) {
		super(MessageFormat.format(
				"Retiring {0}...",
				catalog.getName()));
		this.catalog = catalog;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// A null catalog does nothing and ends with OK status.
		if (catalog != null) {
			Date date = new Date();
			if (catalog.getRetiredOn() == null) {
				catalog.setRetiredOn(date);
			}
			CatalogPublishJob pubJob = new CatalogPublishJob(catalog);
			// The publish runs under a SingleJobSchedulingRule, and join blocks until it ends; an
			// interrupt while waiting becomes an error status.
			pubJob.setRule(new SingleJobSchedulingRule());
			pubJob.schedule();
			try {
				pubJob.join();
			} catch (InterruptedException e) {
				return new Status(IStatus.ERROR,
						"com.ixdedor.client.catalogeditor", e.getMessage(), e);
			}
		}
		return Status.OK_STATUS;
	}
}
