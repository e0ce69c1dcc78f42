/*
 * Test helpers for the Assets view and the dialogs it opens. show switches the view to a page and
 * keeps that page's composite, and the instance methods then search only inside it. The static
 * helpers click buttons either at once or later on the UI thread, wait for dialogs, and close
 * leftover dialogs. Every widget access goes through sync, and until polls for up to 30 seconds.
 */
package com.ixdedor.client.tests.publisher.assets;

import static com.ixdedor.client.tests.UI.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;

import com.ixdedor.client.common.core.ui.view.AssetsView;
import com.ixdedor.client.common.core.ui.view.IAssetPage;
import com.ixdedor.client.tests.Login;

/** Reaches a page of the Assets view as the welcome view's links do, and its controls. */
final class Assets {

	/**
	 * The page composite that was on show when show ran; it does not follow later page switches.
	 */
	private final Composite part;

	private Assets(Composite part) {
		this.part = part;
	}

	/** Shows the Assets view switched to the page of the given class. */
	static Assets show(IWorkbenchWindow window, Class<? extends IAssetPage> pageClass) {
		return new Assets(sync(() -> {
			MPart part = window.getService(EPartService.class).showPart(AssetsView.ID, EPartService.PartState.VISIBLE);
			AssetsView view = (AssetsView) part.getObject();
			// Classes are compared with ==, so only a page of exactly this class is shown; if none
			// matches, the view stays on its current page.
			for (IAssetPage page : view.getPages()) {
				if (page.getClass() == pageClass) {
					view.showPage(page);
				}
			}
			// the page book's page on show
			return (Composite) Login.controls((Composite) part.getWidget(), ScrolledPageBook.class).get(0).getCurrentPage();
		}));
	}

	/** The table of the page on show. */
	Table table() {
		// Returns the first Table found under the page.
		return sync(() -> Login.controls(part, Table.class).get(0));
	}

	/** The page's button with this label. */
	Button button(String label) {
		// Compares the exact label, without removing "&" as the dialog version does; get throws if
		// no button has the label.
		return sync(() -> Login.controls(part, Button.class).stream()
				.filter(b -> label.equals(b.getText())).findFirst().get());
	}

	/** The texts of one column, row by row. */
	List<String> column(int index) {
		// The table is fetched in its own sync call, and its rows are read in a second one.
		Table table = table();
		return sync(() -> {
			List<String> out = new ArrayList<>();
			for (TableItem item : table.getItems()) {
				out.add(item.getText(index));
			}
			return out;
		});
	}

	/** Selects the row whose column text matches, as a click does. */
	void select(int column, String text) {
		Table table = table();
		sync(() -> {
			for (TableItem item : table.getItems()) {
				// Only the first matching row is selected; returning true just gives sync a value.
				if (item.getText(column).equals(text)) {
					table.setSelection(item);
					Event e = new Event();
					e.item = item;
					table.notifyListeners(SWT.Selection, e);
					return true;
				}
			}
			throw new AssertionError("no row " + text);
		});
	}

	/** Clicks the button later on the UI thread, so a dialog it opens may block there. */
	static void click(Button button) {
		// asyncExec returns at once, so the caller can go on to wait for and answer the dialog.
		Display.getDefault().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
	}

	/** Clicks at once. */
	static void press(Button button) {
		sync(() -> {
			// True when the CHECK bit is set; a check box is toggled first, because the event
			// alone would not change its state.
			if (button.getStyle() == (button.getStyle() | SWT.CHECK)) {
				button.setSelection(!button.getSelection());
			}
			button.notifyListeners(SWT.Selection, new Event());
			return true;
		});
	}

	/** Waits for the open dialog of a class (its window object) and gives its shell. */
	static Shell dialog(Class<?> windowClass) throws InterruptedException {
		// JFace windows store themselves as their shell's data, so the first visible shell whose
		// data is an instance of the class is returned.
		return until(() -> sync(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && windowClass.isInstance(shell.getData())) {
					return shell;
				}
			}
			return null;
		}));
	}

	/** The texts one can type in, in tree order (the title area's message is read-only). */
	static List<Text> texts(Composite parent) {
		// Keeps only texts without the READ_ONLY style bit.
		return Login.controls(parent, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).collect(Collectors.toList());
	}

	/**
	 * Closes the dialogs a failed test left open, so that the next test and the workbench's close go
	 * on, and brings the welcome view back to the front as the program starts.
	 */
	static void restore(IWorkbenchWindow window) {
		sync(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				// Every open JFace dialog is closed, whatever its class; the welcome view part is
				// returned only to give sync a value.
				if (!shell.isDisposed() && shell.getData() instanceof Dialog) {
					((Dialog) shell.getData()).close();
				}
			}
			return window.getService(EPartService.class).showPart("com.ixdedor.client.views.WelcomeView", EPartService.PartState.VISIBLE);
		});
	}

	/** The button of a dialog shell with this label. */
	static Button button(Shell shell, String label) {
		// Removes the "&" mnemonic marker before comparing; get throws if no button matches.
		return sync(() -> Login.controls(shell, Button.class).stream().filter(b -> label.equals(b.getText().replace("&", ""))).findFirst().get());
	}

	/** Polls for up to 30 seconds until the value is there (non-null, not false). */
	static <T> T until(Supplier<T> value) throws InterruptedException {
		// 300 tries 100 ms apart, about 30 seconds. A runtime exception counts as not ready yet,
		// and the last one becomes the cause of the timeout; Boolean.FALSE also counts as not
		// ready, so a supplier can return a plain true or false.
		RuntimeException last = null;
		for (int i = 0; i < 300; i++) {
			try {
				T v = value.get();
				if (v != null && !Boolean.FALSE.equals(v)) {
					return v;
				}
			} catch (RuntimeException e) {
				// the list is being reloaded
				last = e;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting", last);
	}
}
