/*
 * Without logging in, checks on the UI thread that the first workbench window's menu bar holds
 * exactly File, Tools and Help in that order, mnemonic ampersands included, and that its active
 * perspective is the empty one.
 */
package com.ixdedor.client.tests.application;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.tests.UI;

class ApplicationShellTest {

	@Test
	void startsWithTheIxdeDorMenusAndTheEmptyPerspective() throws Exception {
		IWorkbenchWindow window = UI.window();
		List<String> menus = sync(() -> Arrays.stream(window.getShell().getMenuBar().getItems()).map(MenuItem::getText).collect(Collectors.toList()));
		// List equality checks both order and size, so an extra, missing or reordered menu fails.
		assertEquals(List.of("&File", "&Tools", "&Help"), menus);
		assertEquals("com.ixdedor.client.application.perspectives.EmptyPerspective", sync(() -> window.getActivePage().getPerspective().getId()));
	}
}
