/*
 * Command handler that asks for a meeting ID in an input dialog, checks it while the user types,
 * and opens the meeting-join page with the ID put into the URL template. Browser launch failures
 * are logged as errors rather than thrown.
 */
package com.ixdedor.client.publisher.commands;

import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.publisher.Activator;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;

public class LaunchIQSupportMeetingHandler {
	
	private static final String URL = "https://www2.gotomeeting.com/join/{0}";

	@Execute
	public void execute() {
		try {
			IInputValidator validator = new IInputValidator() {
				@Override
				public String isValid(String newText) {
					try {
						Integer.parseInt(newText);
					} catch (NumberFormatException nfe) {
						return "Meeting ID is always numeric.";
					}
					if (newText.length()!=9) {
						return "Meeting ID entered is not correct.";
					}
					return null;
				}};
			InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), 
					"IQ Support Meeting", "Enter the Meeting ID provided by IQ Support:", "", validator);
			int open = dialog.open();
			// Only a confirmed dialog opens the browser; after Cancel nothing happens. The entered
			// ID fills the {0} placeholder of the template.
			if (open==InputDialog.OK) {
				// now let's use it!
				String url = MessageFormat.format(URL, dialog.getValue());
				BrowserLaunch.openURL(url);
			}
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
