/*
 * Background job that deletes the regular files whose names end in pdf from the local order
 * folder. A job-change listener then shows an information dialog on the UI thread once the job
 * finishes.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.publisher.utils.DataUtils;

import java.io.File;
import java.io.FileFilter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ClearOrderCacheJob extends Job {

	public ClearOrderCacheJob() {
		super("Clearing Order Cache...");

		addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// A job's done callback may run on a worker thread, so the dialog is queued onto
				// the display thread with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Clear Order Cache",
							"Order Cache successfully cleared");
					}
				});
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		File orderFolder = DataUtils.getOrderFolder();
		// When the folder is null or absent nothing is deleted, and the job still returns OK.
		if (orderFolder != null && orderFolder.exists()) {
			File[] files = orderFolder.listFiles(new FileFilter() {

				public boolean accept(File pathname) {
					// Only the end of the name is matched, so a.pdf and a name such as notpdf are
					// both accepted; directories are skipped.
					if (pathname.isFile() && pathname.getName().endsWith("pdf")) return true;
					return false;
				}
			});
			for (File file : files) {
				file.delete();
			}
		}
		return Status.OK_STATUS;
	}
}
