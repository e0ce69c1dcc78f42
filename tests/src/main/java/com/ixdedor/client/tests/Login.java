/*
 * Waits for the program's start dialogs and answers them on the UI thread, then returns the first
 * visible workbench window. Every 100 ms it checks whether the workbench is running. Once it is,
 * it runs one pass in syncExec: it looks at every visible shell and picks out dialogs by the
 * simple class name of the shell's data object. Buttons are pressed by their label with a
 * synthetic Selection event. The user name and password are sent at most once, but the terms and
 * the wizard are answered in every pass where they show.
 */
package com.ixdedor.client.tests;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.UISynchronizer;

/**
 * Answers the program's start dialogs through the display, as a user would: fills the login
 * dialog, agrees to the terms and cancels the registration wizard, until the workbench window
 * shows.
 */
public final class Login {

	private Login() {
	}

	/** Logs in with the given account and returns the workbench window that opens afterwards. */
	public static IWorkbenchWindow as(String user, String password) throws Exception {
		// Only starts the in-process server, when the run asks for one, so that it listens before
		// the login dialog connects; the returned server is not needed here.
		Server.get();
		// the dialogs open while the workbench starts, when it holds back other threads' syncExec
		UISynchronizer.overrideThread.set(Boolean.TRUE);
		// A one-element array lets the syncExec lambda record that the credentials went out. Later
		// passes then skip a login dialog that is still visible, so Login is never pressed twice.
		boolean[] sent = new boolean[1];
		// 900 rounds with a 100 ms sleep give about 90 seconds, plus the time spent in syncExec,
		// before the AssertionError below.
		for (int i = 0; i < 900; i++) {
			if (PlatformUI.isWorkbenchRunning()) {
				Display display = PlatformUI.getWorkbench().getDisplay();
				boolean[] open = new boolean[1];
				display.syncExec(() -> {
					IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
					// Computed inside the same UI-thread pass. A window whose shell exists but is
					// not yet visible does not count as open.
					open[0] = windows.length > 0 && windows[0].getShell() != null && windows[0].getShell().isVisible();
					for (Shell shell : display.getShells()) {
						// Hidden shells and shells without data get an empty name, which matches
						// none of the dialogs below.
						String dialog = shell.isVisible() && shell.getData() != null ? shell.getData().getClass().getSimpleName() : "";
						if (dialog.equals("CustomerAccountLoginDialog") && !sent[0]) {
							// The first Combo in tree order takes the user name, and get(0) throws
							// if the dialog has none. Every Text with the PASSWORD style gets the
							// password.
							controls(shell, Combo.class).get(0).setText(user);
							for (Text text : controls(shell, Text.class)) {
								if ((text.getStyle() & SWT.PASSWORD) != 0) {
									text.setText(password);
								}
							}
							sent[0] = true;
							press(shell, "Login");
						} else if (dialog.equals("TermsDialog")) {
							press(shell, "Agree");
						} else if (dialog.equals("FormWizardDialog")) {
							press(shell, "Cancel");
						}
					}
				});
				// UI.window checks the window again and returns it. It waits up to a minute of its
				// own.
				if (open[0]) {
					return UI.window();
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the login did not lead to a workbench window");
	}

	/**
	 * Fires Selection on the first Button whose text equals the label. If none matches it does
	 * nothing, and the next polling pass tries again.
	 */
	private static void press(Shell shell, String label) {
		for (Button button : controls(shell, Button.class)) {
			if (label.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
	}

	/** The controls of a type inside a composite, in tree order. */
	public static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first: a match is added before anything inside it. A child that is both of the
		// type and a Composite is added and then searched.
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(controls((Composite) c, type));
			}
		}
		return found;
	}
}
