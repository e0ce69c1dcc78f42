/*
 * Runs as a user job that downloads the PDF only when no cached file exists, then asks the system
 * to open the file on the UI thread. Subclasses pass their own job name, URL and file name through
 * the protected constructor.
 */
package com.ixdedor.client.publisher.order;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.DataUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.order.OrderReference;
import com.ixdedor.common.core.data.support.StatusException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * Shows an order's invoice PDF. The PDF is fetched from the invoice service once and kept in the
 * customer's order folder (emptied by ClearOrderCacheJob); later views open the cached file.
 */
public class ViewOrderPDFJob extends Job {

	private final String url;
	private final File pdfFile;

	public ViewOrderPDFJob(OrderReference order) {
		this("View Order: " + order.getID(), MessageFormat.format(UrlProvider.URL_ORDER_INVOICE, order.getID()),
				"order-" + order.getID() + ".pdf");
	}

	protected ViewOrderPDFJob(String name, String url, String fileName) {
		super(name);
		this.url = url;
		// The folder is read when the job is built, so the job checks and writes this exact path
		// however long it waits to run.
		this.pdfFile = new File(DataUtils.getOrderFolder(), fileName);
		// Marks the job as started by the user, so the platform shows its progress to the user.
		setUser(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// An existing file is opened as it is; the server is asked for the PDF only when the
			// file is missing.
			if (!pdfFile.exists()) {
				IQRestHttpResponse response = ServerUtils.doServerGetFile(url, null);
				// Any answer other than 200 with a body is an error, and nothing is written, so
				// the next view tries the server again.
				if (response.getStatusCode() != 200 || response.getBytes() == null) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
							getName() + " failed: the server answered " + response.getStatusCode());
				}
				Files.write(pdfFile.toPath(), response.getBytes());
			}
		} catch (StatusException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
		}
		final boolean[] launched = new boolean[1];
		// Program.launch runs on the UI thread. syncExec waits for it to finish, and the
		// one-element array carries the result out of the anonymous Runnable.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				launched[0] = Program.launch(pdfFile.getAbsolutePath());
			}
		});
		// false means no program is registered for the file type; this is reported as an error,
		// though the PDF stays cached.
		if (!launched[0]) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
					"No program is set up to open " + pdfFile.getAbsolutePath());
		}
		return Status.OK_STATUS;
	}
}
