/*
 * Command handler that opens the fixed support page in a browser through BrowserLaunch. If the
 * launch is unsupported, or fails with an InvocationTargetException, an error status naming the
 * URL is written to the plugin log, and the exception is not passed on to the caller.
 */
package com.ixdedor.client.publisher.commands;

import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.publisher.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.di.annotations.Execute;

public class LaunchIQSupportHandler {
	
	private static final String URL = "http://www.photo-vendor.example/support";

	@Execute
	public void execute() {
		try {
			BrowserLaunch.openURL(URL);
		} catch (UnsupportedOperationException e) {
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
							"Unable to launch browser for " + URL, e));
		} catch (InvocationTargetException e) {
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "com.ixdedor.client.publisher",
							"Unable to launch browser for " + URL, e));
		}
	}
}
