/*
 * Logs in as the seeded studio user and checks the auto publisher start. It checks the active
 * perspective, the customer code in the view's tables and an Exit item left in the File menu. It
 * then checks the job queue's listener list after the view is hidden and shown again. Each UI read
 * runs through sync on the display thread. The listener list is read by reflection from the queue
 * manager's listeners field.
 */
package com.ixdedor.client.tests.autopublisher;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.autopublisher.AutoPublisherView;
import com.ixdedor.client.autopublisher.jobs.JobQueueManager;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.UI;

class AutoPublisherStartTest {

	@Test
	void logsInAndShowsTheAutoPublisherViewWithTheSeededCustomer() throws Exception {
		IWorkbenchWindow window = Login.as("studio", "studio-pass");
		assertEquals("com.ixdedor.client.publisher.AutoPublisherPerspective", sync(() -> window.getActivePage().getPerspective().getId()));
		List<String> rows = sync(() -> {
			EPartService parts = window.getService(EPartService.class);
			MPart view = parts.findPart("com.ixdedor.client.autopublisher.AutoPublisherView");
			List<String> texts = new ArrayList<>();
			// An invisible view yields no rows, so the later assertion fails with the empty list
			// in its message.
			if (parts.isPartVisible(view)) {
				for (Table table : Login.controls((Composite) view.getWidget(), Table.class)) {
					for (TableItem item : table.getItems()) {
						for (int c = 0; c < table.getColumnCount(); c++) {
							texts.add(item.getText(c));
						}
					}
				}
			}
			return texts;
		});
		assertTrue(rows.contains("IXD100"), "customer rows: " + rows);
		// the menus are stripped but for the exit command
		List<String> file = sync(() -> {
			Menu menu = Arrays.stream(window.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals("File")).findFirst().get().getMenu();
			// Firing SWT.Show runs the menu's show listeners, which may add items only when the
			// menu opens, before the item texts are listed.
			menu.notifyListeners(SWT.Show, new Event());
			return Arrays.stream(menu.getItems()).map(i -> i.getText().replace("&", "")).toList();
		});
		assertTrue(file.stream().anyMatch(t -> t.startsWith("Exit")), "File menu: " + file);
		// closed and opened again, only the open view is told of the job queue's changes
		List<?> listeners = (List<?>) UI.field(JobQueueManager.getInstance(), "listeners");
		sync(() -> {
			EPartService parts = window.getService(EPartService.class);
			parts.hidePart(parts.findPart(AutoPublisherView.ID));
			return null;
		});
		// Sampled after hiding and before reopening, so it shows whether the closed view still
		// listens; after reopening exactly one view instance must be in the list.
		boolean closedStillTold = listeners.stream().anyMatch(AutoPublisherView.class::isInstance);
		sync(() -> window.getService(EPartService.class).showPart(AutoPublisherView.ID, EPartService.PartState.VISIBLE));
		assertFalse(closedStillTold);
		assertEquals(1, listeners.stream().filter(AutoPublisherView.class::isInstance).count());
	}
}
