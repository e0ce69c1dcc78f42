/*
 * Workbench lifecycle hooks for the auto-publisher client. Before startup, preStartup turns off
 * automatic login of the default account and starts the login through
 * AutoPublisherCustomerManager, ending the process if that login throws. After the main window is
 * created, postWindowCreate strips the menus and preference pages down and shows one fixed
 * perspective. preWindowClose is the only hook that returns CONTINUE.
 */
package com.ixdedor.client.autopublisher;

import com.ixdedor.client.application.IWorkbenchListener;
import com.ixdedor.client.application.ListenerStatus;
import com.ixdedor.client.publisher.AccountSettings;
import com.ixdedor.client.publisher.exception.FrameworkException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.common.core.data.support.StatusException;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

public class AutoPublisherWorkenchListener implements IWorkbenchListener {

	public ListenerStatus preStartup(IWorkbenchConfigurer config) {
		// Set before startLogin because IQAutoPublisherCallback reads this flag in its
		// constructor, so any callback built after this line starts with auto-login off.
		AccountSettings.getInstance().setAutoLoginDefaultAccount(false);
		try {
			AutoPublisherCustomerManager.getInstance().startLogin();
		} catch (StatusException e) {
			// On a failed login the error is shown on the active shell, then the JVM exits with
			// status 0, so startup does not continue.
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Error Connecting to IxdeDor", e.getMessage());
			System.exit(0);
		}
		return ListenerStatus.STOP;
	}
	
	@Override
	public ListenerStatus preWindowOpen(IWorkbenchWindowConfigurer configurer) {
		return ListenerStatus.STOP;
	}
	@Override
	public ListenerStatus postWindowCreate(
			IWorkbenchWindowConfigurer configurer) {
		try {
			// Only top-level menus are examined; in each one whose id starts with "IQ", apart from
			// IQ_Help, only the Quit action and items without an id are kept.
			for (IContributionItem item : configurer.getActionBarConfigurer().getMenuManager().getItems()) {
				if (item instanceof IMenuManager && item.getId().startsWith("IQ") && !item.getId().equals("IQ_Help")) {
					for (IContributionItem item2 : ((IMenuManager)item).getItems()) {
						if (item2.getId() != null && !item2.getId().equals(ActionFactory.QUIT.getId())) {
							((IMenuManager)item).remove(item2);
						}
					}
				}
			}
			// Every root preference node is removed, so none of the root-level pages remain in
			// this workbench.
			PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
			for (IPreferenceNode node : pm.getRootSubNodes()) {
				pm.remove(node);
			}
			// The perspective is shown in this window first, and then the active page is reset so
			// its layout is rebuilt from the perspective definition.
			configurer.getWorkbenchConfigurer().getWorkbench().showPerspective("com.ixdedor.client.publisher.AutoPublisherPerspective", configurer.getWindow());
			configurer.getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow().getActivePage().resetPerspective();
		} catch (WorkbenchException e) {
			// A WorkbenchException is wrapped and passed to the shared handler, and the hook still
			// returns STOP.
			IxdeDorExceptionUtil
					.handleException(new FrameworkException(
							"IxdeDorWorkbenchListener.postWindowCreate", e));
		}
		return ListenerStatus.STOP;
	}
	@Override
	public ListenerStatus preWindowClose() {
		return ListenerStatus.CONTINUE;
	}
	
}
