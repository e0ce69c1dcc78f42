/*
 * Opens the Jobs view once after logging in and drives it and the gallery editor the way a user
 * would. Buttons, toolbar items and context-menu items are fired on the UI thread through sync.
 * Changes are then waited for in the view's widgets, in GalleryManager or in the Orders view.
 * window and view are shared by all tests, and the reopen test replaces view.
 */
package com.ixdedor.client.tests.publisher.gallery;

import static com.ixdedor.client.tests.UI.sync;
import static com.ixdedor.client.tests.UI.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.widgets.Form;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.publisher.editors.GalleryEditor;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.client.publisher.utils.server.OrdersManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.client.publisher.views.OrdersView;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.Server;
import com.ixdedor.client.tests.UI;
import com.ixdedor.client.tests.publisher.ViewSteps;
import com.ixdedor.publisher.common.core.IGalleryReference;

/** The Jobs view and the gallery editor, driven through their buttons and fields. */
class GalleryViewTest {

	private static IWorkbenchWindow window;
	/**
	 * Reassigned when the view is hidden and shown again, so the helpers always reach the current
	 * view.
	 */
	private static MPart view;

	@BeforeAll
	static void showJobs() throws Exception {
		window = Login.as("studio", "studio-pass");
		// Waits until galleries and price sheet 100 are loaded, so the view opens with data to
		// show.
		waitFor(() -> GalleryManager.getInstance().getGalleryById(202) != null && PriceSheetManager.getInstance().getPriceSheetReference(100) != null);
		view = sync(() -> window.getService(EPartService.class).showPart("com.ixdedor.client.views.GalleryView", PartState.ACTIVATE));
	}

	@Test
	void showsTheCustomersJobsWhenTheViewOpens() throws Exception {
		// The title reads "Jobs (0)" until the listing arrives, so the test waits for it to
		// change. It then requires a count of at least 3.
		waitFor(() -> sync(() -> !form(view).getText().equals("Jobs (0)")));
		String title = sync(() -> form(view).getText());
		assertTrue(title.matches("Jobs \\(\\d+\\)") && Integer.parseInt(title.replaceAll("\\D", "")) >= 3, title);
	}

	@Test
	void createsAJobAndRefusesAnEmptyTitle() throws Exception {
		press(view, "New");
		GalleryEditor editor = editor("New Job");
		// The new job's title field is found by its default text, "New Job".
		Text title = sync(() -> Login.controls(editor.getForm(), Text.class).stream().filter(t -> "New Job".equals(t.getText())).findFirst().get());
		sync(() -> {
			title.setText("");
			return null;
		});
		// Clearing the title must flag the editor as invalid and show the required-title message.
		assertTrue(sync(() -> editor.containsError()));
		assertTrue(sync(() -> Arrays.stream(editor.getForm().getChildrenMessages()).map(IMessage::getMessage).anyMatch("Gallery Title is required"::equals)));
		sync(() -> {
			title.setText("Open House");
			editor.save();
			return null;
		});
		waitFor(() -> GalleryManager.getInstance().getOfflineGalleries().stream().anyMatch(g -> "Open House".equals(g.getTitle())));
		// the draft's row counts no views (the label provider's column 4)
		waitFor(() -> sync(() -> {
			Table table = viewer().getTable();
			// Finds the views column by the data value 4 stored on the column, not by its
			// position.
			int views = IntStream.range(0, table.getColumnCount()).filter(i -> Integer.valueOf(4).equals(table.getColumn(i).getData())).findFirst().getAsInt();
			return Arrays.stream(table.getItems()).anyMatch(i -> "Open House".equals(((IGalleryReference) i.getData()).getTitle()) && "0".equals(i.getText(views)));
		}));
	}

	@Test
	void opensAnOnlineJobInTheEditorAndSavesAChange() throws Exception {
		select(260);
		press(view, "Open");
		GalleryEditor editor = editor("Lincoln Yearbook");
		assertEquals("Lincoln Yearbook", sync(() -> editor.getForm().getText()));
		// The online job is opened read-only, so Edit has to be pressed before the title can
		// change. The failure message lists the form's messages.
		UI.toolbar(sync(editor::getForm), "Edit");
		assertFalse(sync(editor::containsError), () -> sync(() -> Arrays.stream(editor.getForm().getChildrenMessages()).map(IMessage::getMessage).toList().toString()));
		sync(() -> {
			Login.controls(editor.getForm(), Text.class).stream().filter(t -> "Lincoln Yearbook".equals(t.getText())).findFirst().get()
					.setText("Lincoln Yearbook 2026");
			return null;
		});
		UI.toolbar(sync(editor::getForm), "Save");
		// Saving an online job shows up as an offline gallery with the same ID, 260, that has the
		// new title.
		waitFor(() -> GalleryManager.getInstance().getOfflineGalleries().stream()
				.anyMatch(g -> g.getID() == 260 && "Lincoln Yearbook 2026".equals(g.getTitle())));
	}

	@Test
	void copiesTheOnlineLinkOfAJob() throws Exception {
		select(200);
		menu("Copy Link To Online Job");
		// The clipboard is read on the UI thread. The expected link ends in a newline.
		String link = sync(() -> (String) new Clipboard(Display.getCurrent()).getContents(TextTransfer.getInstance()));
		assertEquals("http://127.0.0.1:" + Server.get().getPort() + "/viewer/g200\n", link);
	}

	@Test
	void listsTheJobsAgainWhenTheViewIsClosedAndOpenedAgain() throws Exception {
		EPartService parts = window.getService(EPartService.class);
		view = sync(() -> {
			// Hiding and showing the part creates a fresh view, which the tests after this one
			// use.
			parts.hidePart(view);
			return parts.showPart("com.ixdedor.client.views.GalleryView", PartState.ACTIVATE);
		});
		UI.toolbar(sync(() -> form(view)), "Refresh");
		// The row count must be at least 3 and must equal the count in the title.
		waitFor(() -> sync(() -> viewer().getTable().getItemCount() >= 3 && form(view).getText().equals("Jobs (" + viewer().getTable().getItemCount() + ")")));
	}

	@Test
	void showsTheFirstPageOfAJobsOrdersWhetherTheOrdersViewIsClosedOrOnAnotherPage() throws Exception {
		// 201 and 200 have six orders each (5012 and 5011 the newest), and the customer twelve:
		// 201's are asked with the Orders view closed, 200's while it shows 201's second page
		EPartService parts = window.getService(EPartService.class);
		String orders = OrdersView.ID;
		sync(() -> {
			ViewSteps.close(parts, orders);
			return null;
		});
		for (int id : new int[] { 201, 200 }) {
			// Brings the Jobs view forward again, because the Orders view shown in the last round
			// covers it.
			sync(() -> parts.showPart(view, PartState.ACTIVATE));
			select(id);
			menu("View Orders");
			String first = id == 201 ? "5012" : "5011";
			waitFor(() -> sync(() -> {
				Tree tree = ViewSteps.shownTree(parts, orders);
				return tree != null && form(parts.findPart(orders)).getText().equals("Orders (6)") && tree.getItemCount() == 5
						&& tree.getItem(0).getText(0).contains(first) && "1 - 5".equals(ViewSteps.range((Composite) parts.findPart(orders).getWidget()));
			}));
			// Only 201's orders move to the second page, so 200's request below starts from a view
			// that is on page two.
			if (id == 201) {
				sync(() -> {
					ViewSteps.press((Composite) parts.findPart(orders).getWidget(), "Next >");
					return null;
				});
				waitFor(() -> sync(() -> "6 - 6 <".equals(ViewSteps.range((Composite) parts.findPart(orders).getWidget()))));
			}
		}
		// Refresh lists 200's first page again
		Object newest = sync(() -> ViewSteps.shownTree(parts, orders).getItem(0).getData());
		UI.toolbar(sync(() -> form(parts.findPart(orders))), "Refresh");
		waitFor(() -> sync(() -> {
			Tree tree = ViewSteps.shownTree(parts, orders);
			return tree.getItem(0).getData() != newest && tree.getItem(0).getText(0).contains("5011") && tree.getItemCount() == 5
					&& form(parts.findPart(orders)).getText().equals("Orders (6)");
		}));
		// After the refresh, every order in the manager belongs to gallery 200.
		assertTrue(OrdersManager.getInstance().getOrders().stream().allMatch(o -> o.getGalleryOrders().stream().anyMatch(g -> g.getGalleryID() == 200)));
	}

	private static void select(int id) {
		sync(() -> {
			// Selects the reference the manager holds for the ID, which is the object the table's
			// rows carry.
			viewer().setSelection(new StructuredSelection(List.of(GalleryManager.getInstance().getGalleryById(id))));
			return null;
		});
	}

	private static void menu(String label) {
		sync(() -> {
			for (MenuItem item : viewer().getTable().getMenu().getItems()) {
				// Only enabled items are fired. A disabled or missing label does nothing, and the
				// test's later wait is what fails.
				if (label.equals(item.getText()) && item.isEnabled()) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			return null;
		});
	}

	private static TableViewer viewer() {
		// Reads the view's private table viewer by reflection.
		return (TableViewer) UI.field(view.getObject(), "tableViewer");
	}

	private static GalleryEditor editor(String label) throws Exception {
		// Polls the workbench parts for a gallery editor with the given tab label, since the
		// editor opens asynchronously.
		Supplier<MPart> find = () -> sync(() -> window.getService(EPartService.class).getParts().stream()
				.filter(p -> p.getObject() instanceof GalleryEditor && label.equals(p.getLabel())).findFirst().orElse(null));
		waitFor(() -> find.get() != null);
		return (GalleryEditor) find.get().getObject();
	}

	private static Form form(MPart part) {
		// The first Form found in the part's widget tree.
		return Login.controls((Composite) part.getWidget(), Form.class).get(0);
	}

	private static void press(MPart part, String label) {
		sync(() -> {
			// Every button with the label is fired, not only the first one.
			for (Button button : Login.controls((Composite) part.getWidget(), Button.class)) {
				if (label.equals(button.getText())) {
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
			return null;
		});
	}

}
