/*
 * Opens a preference dialog on a page and closes it the way a user would, and reads or writes
 * private fields by reflection for the tests in this package. onPage does the whole open, edit and
 * close in a single UI-thread call, and presses the button chosen by its JFace id.
 */
package com.ixdedor.client.tests.publisher.account;

import static com.ixdedor.client.tests.UI.sync;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.UI;

/** Opens the program's preference dialog on a page and reaches into its widgets. */
final class Prefs {

	/**
	 * Only static helpers; never instantiated.
	 */
	private Prefs() {
	}

	/** Opens the preferences on a page, lets edit change the page, then presses OK (or Cancel). */
	static void onPage(String pageId, boolean ok, Consumer<Object> edit) throws Exception {
		Shell shell = UI.window().getShell();
		sync(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, pageId, null, null);
			// Without this, open would run its own event loop until the dialog closed, and the
			// edit could not run inside the same sync call.
			dialog.setBlockOnOpen(false);
			dialog.open();
			edit.accept(dialog.getSelectedPage());
			int id = ok ? IDialogConstants.OK_ID : IDialogConstants.CANCEL_ID;
			for (Button b : Login.controls(dialog.getShell(), Button.class)) {
				// JFace dialog buttons keep their button id as widget data, so the buttons are
				// matched by id, not by label text.
				if (Integer.valueOf(id).equals(b.getData())) {
					// This check applies to Cancel as well as OK; the failure message includes the
					// selected page's error message.
					if (!b.isEnabled()) {
						throw new AssertionError("OK is disabled: " + ((PreferencePage) dialog.getSelectedPage()).getErrorMessage());
					}
					b.notifyListeners(SWT.Selection, new Event());
					return null;
				}
			}
			// Reached only when no button in the dialog's shell carries the wanted id.
			throw new AssertionError("no button " + id);
		});
	}

	/** A field of an object by name, from its class or a superclass. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		return (T) UI.field(o, name);
	}

	/**
	 * Unlike field, this looks only at fields declared on the object's own class; a missing or
	 * inaccessible field becomes an IllegalStateException.
	 */
	static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
