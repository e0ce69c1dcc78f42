/*
 * Drives the updater end to end from the test thread. Each check runs UpdateChecker on the UI
 * thread, and its future carries the returned ListenerStatus. For the newer site, the test then
 * polls for the update dialog and presses OK. It then watches the p2 self profile for a higher
 * product version and waits for the workbench to stop. The unreachable and equal-version sites
 * must answer CONTINUE, so they run first, before the check that triggers the install and restart.
 */
package com.ixdedor.client.tests.updater;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.application.ListenerStatus;
import com.ixdedor.client.tests.UI;
import com.ixdedor.client.updater.UpdateChecker;

/**
 * The update check against the stand-in update site (IXDEDOR_UPDATES, served by the stand-in
 * server from product/target/updates): the site's root holds both products at a newer version than
 * the runtime's p2 profile, its folder current/ at the installed one. One test, since the update
 * ends in the workbench's restart.
 */
class UpdateCheckTest {

	/**
	 * Base URL of the update site; the equal-version check appends /current to it.
	 */
	private static final String SITE = System.getenv("IXDEDOR_UPDATES");

	private static final String PRODUCT = "com.ixdedor.client.publisher.product";

	@Test
	void onlyANewerVersionIsShownAndInstalled() throws Exception {
		UI.window();
		// Read before any check, so the later comparisons show whether the update changed the
		// profile.
		Version installed = installedVersion();
		assertEquals(ListenerStatus.CONTINUE, check("http://127.0.0.1:1/updates").get(30, TimeUnit.SECONDS), "site down");
		assertEquals(ListenerStatus.CONTINUE, check(SITE + "/current").get(30, TimeUnit.SECONDS), "equal version");

		// Its result is read only after OK has been pressed in the dialog.
		CompletableFuture<ListenerStatus> newer = check(SITE);
		Shell dialog = updateDialog();
		assertNotNull(dialog, "no update dialog");
		// Widget lookups go through sync because SWT widgets may only be touched on the UI thread.
		assertTrue(sync(() -> find(dialog, Section.class, s -> "Whats New!".equals(s.getText())) != null), "no What's New section");
		sync(() -> {
			// Fires Selection at the button's listeners directly; if no OK button exists, find
			// returns null and this throws NullPointerException.
			find(dialog, Button.class, b -> "OK".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		assertEquals(ListenerStatus.STOP, newer.get(30, TimeUnit.SECONDS));
		// Polls up to 300 times at 100 ms, about 30 seconds, because the install finishes after
		// the check has already returned STOP.
		for (int i = 0; i < 300 && installedVersion().compareTo(installed) <= 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(installedVersion().compareTo(installed) > 0, "the provisioning job did not install the newer version");
		for (int i = 0; i < 300 && PlatformUI.isWorkbenchRunning(); i++) {
			Thread.sleep(100);
		}
		assertFalse(PlatformUI.isWorkbenchRunning(), "no restart after the update");
	}

	/**
	 * If checkForUpdates throws inside the runnable, complete is never called, so the caller's get
	 * times out.
	 */
	private static CompletableFuture<ListenerStatus> check(String url) {
		CompletableFuture<ListenerStatus> result = new CompletableFuture<>();
		Display.getDefault().asyncExec(() -> result.complete(new UpdateChecker().checkForUpdates("IxdeDor", url, new NullProgressMonitor())));
		return result;
	}

	private static Version installedVersion() {
		IProfileRegistry registry = ProvisioningUI.getDefaultUI().getSession().getProvisioningAgent().getService(IProfileRegistry.class);
		// next() throws NoSuchElementException if the product unit is missing from the self
		// profile.
		IInstallableUnit unit = registry.getProfile(IProfileRegistry.SELF).query(QueryUtil.createIUQuery(PRODUCT), null).iterator().next();
		return unit.getVersion();
	}

	private static Shell updateDialog() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			// Accepts only a visible shell titled exactly "IxdeDor Update"; after about 30 seconds
			// without one, null is returned.
			Shell shell = sync(() -> Arrays.stream(Display.getDefault().getShells()).filter(s -> s.isVisible() && "IxdeDor Update".equals(s.getText())).findFirst().orElse(null));
			if (shell != null) {
				return shell;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Depth-first search that tests c before its children, returning the first match in child
	 * order, or null.
	 */
	private static <T extends Control> T find(Control c, Class<T> type, java.util.function.Predicate<T> p) {
		if (type.isInstance(c) && p.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type, p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
