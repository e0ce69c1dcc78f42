/*
 * Clears the setting for automatic login with the default account, then restarts the workbench, so
 * the restarted application starts with that setting off.
 */
package com.ixdedor.client.publisher.commands;

import com.ixdedor.client.publisher.AccountSettings;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.ui.PlatformUI;

public class SwitchAccountHandler {
	
	@Execute
	public void execute() {
		AccountSettings.getInstance().setAutoLoginDefaultAccount(false);
		PlatformUI.getWorkbench().restart();
	}
}
