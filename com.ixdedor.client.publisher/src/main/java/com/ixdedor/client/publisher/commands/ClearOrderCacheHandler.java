/*
 * Handles the command by scheduling a ClearOrderCacheJob, so the job runs in the background and
 * execute returns at once.
 */
package com.ixdedor.client.publisher.commands;

import com.ixdedor.client.publisher.jobs.ClearOrderCacheJob;

import org.eclipse.e4.core.di.annotations.Execute;

public class ClearOrderCacheHandler {

	@Execute
	public void execute() {
		ClearOrderCacheJob justDoIt = new ClearOrderCacheJob();
		justDoIt.schedule();
	}
}
