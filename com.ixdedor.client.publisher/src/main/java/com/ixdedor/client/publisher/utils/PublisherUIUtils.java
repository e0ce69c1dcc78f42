/*
 * Static workbench helpers: one hides the progress view once no jobs of the IQ job family remain,
 * the other shows the customer's lab in a status line.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.Lab;

import java.text.MessageFormat;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public abstract class PublisherUIUtils extends UIUtils {

	/**
	 * Hides the progress view once no IQ jobs are running.
	 */
	public static void checkCloseProgressView() {
		// asyncExec runs the check later on the UI thread, so the job list is read when the
		// runnable runs, not when the method is called.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				Job[] activeJobs = Job.getJobManager().find("IQ_JOB_FAMILY"); //$NON-NLS-1$
				// Any job still in the family keeps the progress view open.
				if (activeJobs != null && activeJobs.length > 0)
					return;

				IViewReference[] views = activePage.getViewReferences();
				for (IViewReference viewRef : views) {
					if ("org.eclipse.ui.views.ProgressView".equals(viewRef.getId())) { //$NON-NLS-1$
						// getView(false) does not create the view, so a progress view that was
						// never instantiated gives null and is skipped.
						IViewPart progressView = viewRef.getView(false);
						if (progressView != null) {
							activePage.hideView(progressView);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Shows the customer's lab in the status line.
	 * 
	 * @param statusLineMgr
	 */
	public static void setLabStatusMessage(IStatusLineManager statusLineMgr) {
		String statusMessage = null;
		Lab lab = CustomerManager.getInstance().getCustomer(false).getLab(); 
		if (lab != null) {
			String labName = lab.getFullName();
			// The lab name is shown only for a lab whose ID is not 1 and whose name is non-empty;
			// every other case, including no lab, shows Lab: None.
			if (lab.getID() != 1 && labName != null && labName.length() > 0) {
				statusMessage = MessageFormat.format("Lab: {0}", labName); //$NON-NLS-1$
			}
			else {
				statusMessage = "Lab: None"; //$NON-NLS-1$
			}
		} 
		else {
			statusMessage = "Lab: None"; //$NON-NLS-1$
		}
		statusLineMgr.setMessage(statusMessage);
	}
	
}
