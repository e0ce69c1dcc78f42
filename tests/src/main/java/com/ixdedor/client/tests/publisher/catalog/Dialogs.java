/*
 * Schedules a UI-thread timer that checks the open shells every 200 ms for one with the given
 * title, then searches that shell's widgets depth-first for a button with the given label and
 * fires its selection listeners. answer has to run before the dialog opens, so that the timer
 * fires while the dialog is open.
 */
package com.ixdedor.client.tests.publisher.catalog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Answers the next modal dialog of the given title by pressing the button of the given label. */
public final class Dialogs {

	private Dialogs() {
	}

	/** Must be called on the UI thread before the action that opens the dialog. */
	public static void answer(String title, String button) {
		Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			int tries;

			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && press(shell, button)) {
						return;
					}
				}
				// Polling stops after 151 runs (about 30 seconds) or as soon as a button is
				// pressed.
				if (tries++ < 150) {
					display.timerExec(200, this);
				}
			}
		});
	}

	/** The same from any thread. */
	public static void answerLater(String title, String button) {
		Display.getDefault().syncExec(() -> answer(title, button));
	}

	private static boolean press(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
			// Ampersand mnemonics are stripped, so "&OK" matches "OK".
			if (c instanceof Button && label.equals(((Button) c).getText().replace("&", ""))) {
				((Button) c).notifyListeners(SWT.Selection, null);
				return true;
			}
			if (c instanceof Composite && press((Composite) c, label)) {
				return true;
			}
		}
		return false;
	}
}
