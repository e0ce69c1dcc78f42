/*
 * Lets test threads, which must not touch SWT widgets themselves, work with the workbench. sync
 * runs a supplier on the display's thread with syncExec and carries its result back. window and
 * waitFor poll every 100 ms. field reads private fields by reflection. toolbar and painted combine
 * these helpers, and every widget access goes through sync.
 */
package com.ixdedor.client.tests;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import org.eclipse.ui.forms.widgets.Form;

import com.ixdedor.client.common.core.ui.ImageCanvas;

/** Reaches the running workbench from a test thread. */
public final class UI {

	private UI() {
	}

	/** Waits up to a minute for the first workbench window and returns it. */
	public static IWorkbenchWindow window() throws InterruptedException {
		// 600 rounds of 100 ms make the one-minute limit. Each check runs on the UI thread.
		for (int i = 0; i < 600; i++) {
			if (PlatformUI.isWorkbenchRunning()) {
				IWorkbenchWindow[] windows = sync(() -> PlatformUI.getWorkbench().getWorkbenchWindows());
				// Requires a visible shell, so a window that is still being built is not returned.
				if (windows.length > 0 && sync(() -> windows[0].getShell() != null && windows[0].getShell().isVisible())) {
					return windows[0];
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no workbench window");
	}

	/** Waits up to half a minute for a condition. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition runs on the calling thread, not the UI thread. The extra check after the
		// loop lets a condition that turns true during the last sleep still pass.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Runs on the UI thread and hands back what it computed. */
	public static <T> T sync(Supplier<T> s) {
		AtomicReference<T> result = new AtomicReference<>();
		// syncExec blocks until the supplier has run. The AtomicReference hands its value across
		// threads, and a supplier returning null gives null.
		Display.getDefault().syncExec(() -> result.set(s.get()));
		return result.get();
	}

	/** A field of one of the program's objects, declared in its class or above. */
	public static Object field(Object o, String name) {
		// Walks from the runtime class up to Object. The first declaration found wins, so a
		// subclass field hides a superclass field of the same name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Presses the form's toolbar item of that label as a user would: it must be there and enabled. */
	public static void toolbar(Form form, String label) {
		// Finds and presses the item in one UI-thread pass and returns either an error text or
		// null. The AssertionError is then thrown on the test thread, where JUnit sees it, not
		// inside syncExec.
		String fault = sync(() -> {
			for (IContributionItem item : form.getToolBarManager().getItems()) {
				if (item instanceof ActionContributionItem && label.equals(((ActionContributionItem) item).getAction().getText())) {
					ToolItem tool = (ToolItem) ((ActionContributionItem) item).getWidget();
					// A disabled item is reported rather than pressed, because a user could not
					// click it.
					if (!tool.isEnabled()) {
						return label + " is disabled";
					}
					tool.notifyListeners(SWT.Selection, new Event());
					return null;
				}
			}
			return "no toolbar item " + label;
		});
		if (fault != null) {
			throw new AssertionError(fault);
		}
	}

	/** Waits until a load job has handed the canvas an image, and gives back what it paints. */
	public static ImageData painted(ImageCanvas canvas) throws InterruptedException {
		// Polls the canvas's private image field for up to 30 seconds, off the UI thread. The
		// ImageData is then read on the UI thread, since the Image belongs to the display.
		waitFor(() -> field(canvas, "image") != null);
		return sync(() -> ((Image) field(canvas, "image")).getImageData());
	}
}
