/*
 * Shared static helpers for the publisher view tests. Some read window state (visible parts, form
 * errors, a part's tree, a paged view's range) and some act as a user would (pressing buttons,
 * answering dialogs). Each helper says whether it must run on the UI thread or on a test thread.
 * shownParts and restore are used as a pair around a test class, so later classes find the same
 * parts visible.
 */
package com.ixdedor.client.tests.publisher;

import static com.ixdedor.client.tests.UI.sync;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.widgets.Form;

import com.ixdedor.client.tests.Login;

/**
 * Steps the publisher view tests share: the parts shown before a test class, shown again after it
 * (so the classes that follow find the window as it was), and the buttons of views and dialogs
 * pressed as a user would.
 */
public final class ViewSteps {

	/**
	 * No instances; only static helpers.
	 */
	private ViewSteps() {
	}

	/** The error messages of an editor's form. Call on the UI thread. */
	public static List<String> errors(Form form) {
		List<String> out = new ArrayList<>();
		IMessage[] messages = form.getChildrenMessages();
		// A form with no child messages yields an empty list.
		for (IMessage m : messages == null ? new IMessage[0] : messages) {
			if (m.getMessageType() == IMessageProvider.ERROR) {
				out.add(m.getMessage());
			}
		}
		return out;
	}

	/** The parts now visible in the window. Call on a test thread. */
	public static List<MPart> shownParts(IWorkbenchWindow window) {
		EPartService parts = window.getService(EPartService.class);
		// The visible parts are collected on the UI thread into an unmodifiable snapshot taken at
		// call time.
		return sync(() -> parts.getParts().stream().filter(parts::isPartVisible).toList());
	}

	/** Hides the part (when given) and shows the parts again that were visible before. */
	public static void restore(IWorkbenchWindow window, String partId, List<MPart> shown) {
		EPartService parts = window.getService(EPartService.class);
		sync(() -> {
			if (partId != null) {
				parts.hidePart(parts.findPart(partId));
			}
			// Shown again in the order of the snapshot.
			shown.forEach(p -> parts.showPart(p, PartState.VISIBLE));
			return null;
		});
	}

	/** Closes the part when it is open. Call on the UI thread. */
	public static void close(EPartService parts, String partId) {
		// findPart gives null when the part is not in the model, and nothing is hidden then.
		MPart part = parts.findPart(partId);
		if (part != null) {
			parts.hidePart(part);
		}
	}

	/** The first tree of the part while it is shown, else null. Call on the UI thread. */
	public static Tree shownTree(EPartService parts, String partId) {
		MPart part = parts.findPart(partId);
		// get(0) throws if the shown part holds no Tree.
		return part != null && parts.isPartVisible(part) ? Login.controls((Composite) part.getWidget(), Tree.class).get(0) : null;
	}

	/**
	 * The range a paged view shows ("1 - 5"), followed by " <" while its Previous button can be
	 * pressed. Call on the UI thread.
	 */
	public static String range(Composite view) {
		// The first label shaped like "6 - 10"; "" when there is none. With Previous enabled the
		// result is "6 - 10 <".
		String range = Login.controls(view, Label.class).stream().map(Label::getText).filter(t -> t.matches("\\d+ - \\d+")).findFirst().orElse("");
		return Login.controls(view, Button.class).stream().anyMatch(b -> "< Previous".equals(b.getText()) && b.isEnabled()) ? range + " <" : range;
	}

	/** Presses the button labelled so (mnemonic left out). Call on the UI thread. */
	public static void press(Composite parent, String label) {
		for (Button b : Login.controls(parent, Button.class)) {
			// The "&" mnemonic markers are removed before comparing.
			if (label.equals(b.getText().replace("&", ""))) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Waits for a dialog with the given title and presses one of its buttons. */
	public static void answer(String title, String button) throws InterruptedException {
		// Polls 300 times at 100 ms, about 30 seconds; only the first visible shell with that
		// title is answered.
		for (int i = 0; i < 300; i++) {
			boolean done = sync(() -> {
				// Display.getCurrent is the UI display here, because the lambda runs inside sync.
				for (Shell shell : Display.getCurrent().getShells()) {
					if (shell.isVisible() && title.equals(shell.getText())) {
						press(shell, button);
						return true;
					}
				}
				return false;
			});
			if (done) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}
}
