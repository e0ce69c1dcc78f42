/*
 * Runs a user-visible Eclipse job that checks the connection up to three times, sleeping ten
 * seconds after each failed check. It ends early when a check succeeds or the user cancels, and
 * returns OK in every case.
 */
package com.ixdedor.client.common.jobs;

import com.ixdedor.client.common.core.session.ConnectionChecker;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class InternetWaitingJob extends Job {

	int count = 0;
	final int MAX_COUNT = 3;
	final int SLEEP_TIME = 10*1000;
	public InternetWaitingJob() {
		super("Waiting for Connection...");	
		setUser(true);
	}
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Waiting for Connection...", 3);
		// The count field is never reset, so running this same instance again does no further
		// checks.
		while (count < MAX_COUNT) {
            if (checkConnectionToIQ()) {
                break;
            }
            if (monitor.isCanceled())
                break;
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
            }            
            monitor.worked(1);
            count++;		
		}
		return Status.OK_STATUS;	
	}
	private boolean checkConnectionToIQ() {
		return ConnectionChecker.checkIQConnection();
	}

}
