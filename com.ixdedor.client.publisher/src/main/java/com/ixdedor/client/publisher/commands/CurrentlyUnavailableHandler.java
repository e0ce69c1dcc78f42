/*
 * Command handler that tells the user a feature is not available by opening an informational
 * message dialog on the active shell, which is injected.
 */
package com.ixdedor.client.publisher.commands;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class CurrentlyUnavailableHandler {

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
		MessageDialog.openInformation(shell, "Currently Unavailable", "This feature is currently unavailable.");
	}
}
