/*
 * Read-only viewer for one order. Building the dialog area starts an asynchronous load through
 * OrdersManager, and the job listener posts either the loaded order's text or a failure line into
 * a scrolling text box. Only OK is shown, and the shell can be resized and maximized.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.jobs.LoadOrderJob;
import com.ixdedor.client.publisher.utils.server.OrdersManager;
import com.ixdedor.common.core.data.order.Order;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class OrderDetailsDialog extends TitleAreaDialog {
	private final Order order;
	private Text tbOrderDetails = null;

	public OrderDetailsDialog(Shell shell, Order order) {
		super(shell);
		this.order = order;
	}

	@Override
	public void create() {
		super.create();
		// Leaves OK as the only visible button, since the dialog offers nothing to cancel.
		getButton(IDialogConstants.CANCEL_ID).setVisible(false);
		setTitle("Order: " + Integer.toString(order.getID()));
		setTitleImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-text-file.png").createImage());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Order: " + Integer.toString(order.getID()));
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle | SWT.RESIZE | SWT.MAX);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainArea = (Composite)super.createDialogArea(parent);

		tbOrderDetails = new Text(mainArea, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
		// Fills the dialog area and asks for at least 300 by 500 pixels.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(300, 500).applyTo(tbOrderDetails);
		tbOrderDetails.setFocus();

		// The listener field is initialised at construction, so it exists here. The job may finish
		// off the UI thread or after the dialog closes, which setDetailsText handles.
		OrdersManager.getInstance().loadOrder(order, viewOrderJobListener, false);

		return mainArea;
	}

	/**
	 * Moves the update onto the UI thread with asyncExec. The disposal check skips the update when
	 * the dialog closed before the job finished.
	 */
	private void setDetailsText(final String details) {
		if (tbOrderDetails != null)
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!tbOrderDetails.isDisposed())
						tbOrderDetails.setText(details);
				}
			});
	}

	private JobChangeAdapter viewOrderJobListener = new JobChangeAdapter() {
		@Override
		public void done(IJobChangeEvent event) {
			// On success the finished job is cast to LoadOrderJob and its order's toString is
			// shown. Any other status shows the ID of the order this dialog was opened with.
			if (event.getResult().isOK()) {
				LoadOrderJob job = (LoadOrderJob)event.getJob();
				Order order = job.getOrder();
				OrderDetailsDialog.this.setDetailsText(order.toString());
			} else {
				OrderDetailsDialog.this.setDetailsText("Unable to load order: " + Integer.toString(OrderDetailsDialog.this.order.getID()));
			}
		}
	};
}
