/*
 * Hooks into the workbench lifecycle. Before the workbench starts, it validates, loads and
 * registers the customer. After the first window exists, it installs the editor handlers, the
 * catalog manager and the save handler in that window's context, refreshes the customer's lists
 * from the server and switches to the publisher perspective. Every hook returns CONTINUE, whether
 * or not it acted.
 */
package com.ixdedor.client.publisher;

import com.ixdedor.client.application.IWorkbenchListener;
import com.ixdedor.client.application.ListenerStatus;
import com.ixdedor.client.catalogeditor.CatalogEditorHandler;
import com.ixdedor.client.publisher.editors.PublisherSaveHandler;
import com.ixdedor.client.publisher.exception.FrameworkException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.client.publisher.utils.GalleryEditorHandler;
import com.ixdedor.client.publisher.utils.PriceSheetEditorHandler;
import com.ixdedor.client.publisher.utils.RegistrationManager;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.client.publisher.utils.server.MarketingCampaignManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.client.publisher.utils.server.PublisherCatalogManager;
import com.ixdedor.common.core.data.support.StatusException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.modeling.ISaveHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 * The publisher's start: logs in and sets up the customer before the workbench opens, then wires
 * the editor handlers, the catalog manager and the save handler into the window and shows the
 * publisher perspective. It acts only when the running product is the publisher.
 */
public class IxdeDorWorkbenchListener implements IWorkbenchListener {

	@Override
	public ListenerStatus preStartup(IWorkbenchConfigurer config) {
		if (!(Platform.getProduct() instanceof IxdeDorPublisherProduct)) {
			return ListenerStatus.CONTINUE;
		}
		try {
			// The steps run in a fixed order, validation first; if validation fails, the process
			// exits before the workbench appears.
			if (!RegistrationManager.validateCustomer()) {
				System.exit(0);
			}
			RegistrationManager.loadCustomerInitData();
			RegistrationManager.handleTerms(false);
			RegistrationManager.registerCustomer();
		} catch (StatusException e) {
			// Login cancelled or failed: the error is shown and the process exits.
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error Connecting to IxdeDor", e.getMessage());
			// Exits with status 0, as it does after a failed validation.
			System.exit(0);
		}
		return ListenerStatus.CONTINUE;
	}

	@Override
	public ListenerStatus preWindowOpen(IWorkbenchWindowConfigurer configurer) {
		return ListenerStatus.CONTINUE;
	}

	@Override
	public ListenerStatus postWindowCreate(IWorkbenchWindowConfigurer configurer) {
		if (!(Platform.getProduct() instanceof IxdeDorPublisherProduct)) {
			return ListenerStatus.CONTINUE;
		}
		// This is the window's own context, so the handlers and the save handler set below belong
		// to this window.
		IEclipseContext context = configurer.getWindow().getService(IEclipseContext.class);
		GalleryEditorHandler.initialize(context);
		PriceSheetEditorHandler.initialize(context);
		CatalogEditorHandler.initialize(context);
		// init receives a new manager instance each time a publisher window is created.
		PublisherCatalogManager.init(new PublisherCatalogManager());
		// the customer's lists that the views, menus and editor combos read (the Jobs view itself
		// only reloads the local drafts when it opens)
		GalleryManager.getInstance().refresh();
		PriceSheetManager.getInstance().refresh();
		CustomDataSpecManager.getInstance().refresh();
		GalleryConfigManager.getInstance().refresh();
		MarketingCampaignManager.getInstance().refresh(null);
		// Set in the window context so that saves in this window go through PublisherSaveHandler
		// instead of the default handler.
		context.set(ISaveHandler.class, new PublisherSaveHandler());
		try {
			configurer.getWorkbenchConfigurer().getWorkbench().showPerspective(PublisherPerspective.ID, configurer.getWindow());
		} catch (WorkbenchException e) {
			// A failure to show the perspective is reported but does not stop startup; the method
			// still returns CONTINUE.
			IxdeDorExceptionUtil.handleException(new FrameworkException("IxdeDorWorkbenchListener.postWindowCreate", e));
		}
		return ListenerStatus.CONTINUE;
	}

	@Override
	public ListenerStatus preWindowClose() {
		return ListenerStatus.CONTINUE;
	}
}
