/*
 * Exercises the fulfillment view, its filter and the fulfillment manager's refresh, status,
 * release and document jobs against seeded service orders. Some tests drive the workbench UI; the
 * rest call the manager and jobs directly. UI steps run on the display thread through `sync`.
 * `press` and `waitFor` come from `OrdersTest`, and `waitFor` polls a condition until the
 * asynchronous load has redrawn the tree. `load` sets the `asked` and `loaded` fields before each
 * refresh, and the single listener registered in `login` reads them, so every manager notification
 * can be matched to the call that asked for it.
 */
package com.ixdedor.client.tests.publisher.order;

import static com.ixdedor.client.tests.UI.sync;
import static com.ixdedor.client.tests.publisher.order.OrdersTest.press;
import static com.ixdedor.client.tests.publisher.order.OrdersTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.Form;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.publisher.jobs.ChangeOrderStatusJob;
import com.ixdedor.client.publisher.order.OrderFulfillmentFilterData;
import com.ixdedor.client.publisher.order.ViewOrderFulfillmentJob;
import com.ixdedor.client.publisher.utils.DataUtils;
import com.ixdedor.client.publisher.utils.server.OrderFulfillmentManager;
import com.ixdedor.client.publisher.views.OrderFulfillmentView;
import com.ixdedor.client.publisher.views.OrdersView;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.UI;
import com.ixdedor.client.tests.publisher.ViewSteps;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.order.ServiceOrderReference;

/** The fulfillment jobs on the 8 seeded service orders of IXD100 (page size 5). */
class FulfillmentsTest {

	/**
	 * Workbench window from the login, shared by every test to reach the part service.
	 */
	private static IWorkbenchWindow window;

	@BeforeAll
	static void login() throws Exception {
		window = Login.as("studio", "studio-pass");
		// one listener for the whole class: the manager's list is no concurrent one
		OrderFulfillmentManager.getInstance().addListener(data -> {
			// An identity check, not equality: only the exact filter object `load` stored in
			// `asked` releases the latch, so refreshes the view starts with its own filter objects
			// are ignored.
			if (data == asked) {
				// `loaded` is read when the notification arrives, so it is the latch `load`
				// created for that very filter.
				loaded.countDown();
			}
		});
	}

	@Test
	void fulfillmentViewListsAndPagesTheShownStatusesAndCopiesATrackingNumber() throws Exception {
		// opened anew, the view lists with its own filter, not one another test's loads handed it
		Composite view = sync(() -> {
			EPartService parts = window.getService(EPartService.class);
			// Closing first makes `showPart` build a fresh view, so it starts from its default
			// filter and first page rather than from whatever another test left.
			ViewSteps.close(parts, OrderFulfillmentView.ID);
			return (Composite) parts.showPart(OrderFulfillmentView.ID, PartState.ACTIVATE).getWidget();
		});
		// The first `Tree` under the view is its fulfillment list.
		Tree tree = sync(() -> Login.controls(view, Tree.class).get(0));
		// Processing is not shown: 7 of the 8 service orders, 5 on the first page
		waitFor(() -> tree.getItemCount() == 5 && tree.getItem(0).getText(0).equals("5012"));
		// Seven rows in pages of 5 leave 2 for page two, and that page starts at 5006.
		press(view, "Next >");
		waitFor(() -> tree.getItemCount() == 2 && tree.getItem(0).getText(0).equals("5006"));
		press(view, "< Previous");
		// Going back shows a full first page again.
		waitFor(() -> tree.getItemCount() == 5);
		// a Show box changed on page 2 lists from the first page: External alone is 5009 (6004)
		press(view, "Next >");
		waitFor(() -> tree.getItemCount() == 2);
		sync(() -> {
			// `setSelection` raises no Selection event, so `notifyListeners` sends the event the
			// view's checkbox listener reacts to.
			Button myStudio = Login.controls(view, Button.class).stream().filter(b -> b.getText().equals("My Studio")).findFirst().get();
			myStudio.setSelection(false);
			myStudio.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// Only External stays ticked and the list restarts at page one, so a single row, 5009, is
		// expected even though page two was showing.
		waitFor(() -> tree.getItemCount() == 1 && tree.getItem(0).getText(0).equals("5009"));

		// context "Copy Tracking Number" on Otto Park's order (5009)
		String copied = sync(() -> {
			for (TreeItem item : tree.getItems()) {
				if (item.getText(0).equals("5009")) {
					// `setSelection` alone notifies nothing, so a Selection event carrying the
					// item follows, and the menu's enablement sees the row as selected.
					tree.setSelection(item);
					Event select = new Event();
					select.item = item;
					tree.notifyListeners(SWT.Selection, select);
				}
			}
			for (MenuItem item : tree.getMenu().getItems()) {
				// Only an enabled item is fired; if none matches, the clipboard keeps its earlier
				// contents and the equality check below fails.
				if (item.getText().equals("Copy Tracking Number") && item.isEnabled()) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			// The clipboard is created on the tree's display and disposed in `finally` because it
			// holds native resources.
			Clipboard clipboard = new Clipboard(tree.getDisplay());
			try {
				// With `TextTransfer` the contents come back as a `String`, or null when there is
				// no text.
				return (String) clipboard.getContents(TextTransfer.getInstance());
			} finally {
				clipboard.dispose();
			}
		});
		// The seeded tracking number of that order's fulfillment.
		assertEquals("1Z999AA10123456783", copied);
	}

	@Test
	void viewFulfillmentsOfAnOrderShowsItsFirstPageWhetherTheFulfillmentViewIsClosedOrOnAnotherPage() throws Exception {
		EPartService parts = window.getService(EPartService.class);
		Composite orders = sync(() -> {
			// Closing the fulfillment view makes the first pass run with the view closed.
			ViewSteps.close(parts, OrderFulfillmentView.ID);
			return (Composite) parts.showPart(OrdersView.ID, PartState.ACTIVATE).getWidget();
		});
		Tree tree = sync(() -> Login.controls(orders, Tree.class).get(0));
		// `contains` rather than `equals`, so the first column only has to include the order
		// number.
		waitFor(() -> tree.getItemCount() > 0 && tree.getItem(0).getText(0).contains("5012"));
		// Two passes: first with the fulfillment view closed, then with it reopened and turned to
		// page two. Either way, View Fulfillments must show page one filtered to the selected
		// order.
		for (boolean closed : new boolean[] { true, false }) {
			if (!closed) {
				// opened again the view lists the shown fulfilments; then its second page
				Composite fulfillments = sync(() -> {
					ViewSteps.close(parts, OrderFulfillmentView.ID);
					return (Composite) parts.showPart(OrderFulfillmentView.ID, PartState.ACTIVATE).getWidget();
				});
				// The range label reads "1 - 5" once the reopened view has listed its first page.
				waitFor(() -> ViewSteps.range(fulfillments).equals("1 - 5"));
				press(fulfillments, "Next >");
				// The regex accepts any end number, as long as page two starts at row 6.
				waitFor(() -> ViewSteps.range(fulfillments).matches("6 - \\d+ <"));
				// Reactivates the orders view so the context menu below acts on its tree.
				sync(() -> parts.showPart(OrdersView.ID, PartState.ACTIVATE));
			}
			sync(() -> {
				// Selects the first row, order 5012, as the order whose fulfillments are asked
				// for.
				tree.setSelection(tree.getItem(0));
				for (MenuItem item : tree.getMenu().getItems()) {
					if (item.getText().equals("View Fulfillments") && item.isEnabled()) {
						item.notifyListeners(SWT.Selection, new Event());
					}
				}
				return null;
			});
			// `shownTree` can return null while the part is still being created, so the null check
			// keeps the poll going until the view exists.
			waitFor(() -> {
				Tree shown = ViewSteps.shownTree(parts, OrderFulfillmentView.ID);
				return shown != null && shown.getItemCount() == 1 && shown.getItem(0).getText(0).equals("5012")
						&& ViewSteps.range((Composite) parts.findPart(OrderFulfillmentView.ID).getWidget()).equals("1 - 1");
			});
		}
		// the Show box of 5012's status (New) still filters its list: unticked nothing, ticked 5012
		Composite view = sync(() -> (Composite) parts.findPart(OrderFulfillmentView.ID).getWidget());
		// Unticked, the order's own status is hidden and the range reads "0 - 0"; ticked again,
		// the single row returns as "1 - 1".
		for (boolean ticked : new boolean[] { false, true }) {
			sync(() -> {
				Button box = Login.controls(view, Button.class).stream().filter(b -> b.getText().equals("New")).findFirst().get();
				box.setSelection(ticked);
				box.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			waitFor(() -> ViewSteps.range(view).equals(ticked ? "1 - 1" : "0 - 0"));
		}
		// Refresh keeps the order's filter
		Tree shown = sync(() -> ViewSteps.shownTree(parts, OrderFulfillmentView.ID));
		// The row's data object is kept so that a reload can be detected by identity: after
		// Refresh the row holds a new object even though its text is unchanged.
		Object listed = sync(() -> shown.getItem(0).getData());
		// `UI.toolbar` presses Refresh on the toolbar of the view's first `Form`.
		UI.toolbar(sync(() -> Login.controls((Composite) parts.findPart(OrderFulfillmentView.ID).getWidget(), Form.class).get(0)), "Refresh");
		// A new data object, still one row and still 5012, shows Refresh reloaded with the order's
		// filter rather than the default one.
		waitFor(() -> shown.getItem(0).getData() != listed && shown.getItemCount() == 1 && shown.getItem(0).getText(0).equals("5012"));
	}

	@Test
	void filtersFulfillmentsByOrderStudioAndHeld() throws Exception {
		// "View Fulfillments" of order 5012 asks for that order alone
		OrderFulfillmentFilterData order = new OrderFulfillmentFilterData();
		// The same filter View Fulfillments builds: only the order ID is set.
		order.setOrderID("5012");
		List<ServiceOrderReference> refs = load(order);
		// Order 5012 has exactly one fulfillment, 6001.
		assertEquals(List.of(6001), ids(refs));
		// The fulfillment's parent handle points to the seeded service location.
		assertEquals("service/1", refs.get(0).getParentHandle().getLocation());

		OrderFulfillmentFilterData external = new OrderFulfillmentFilterData();
		external.setType(OrderFulfillmentFilterData.FilterType.EXTERNAL);
		// External alone matches only 6004.
		assertEquals(List.of(6004), ids(load(external)));
		OrderFulfillmentFilterData myStudio = new OrderFulfillmentFilterData();
		myStudio.setType(OrderFulfillmentFilterData.FilterType.MY_STUDIO);
		// Adding a status narrows My Studio to orders in that status, which leaves 6005 and 6008.
		myStudio.getFilterOrderStatusList().add(status("Complete"));
		assertEquals(List.of(6005, 6008), ids(load(myStudio)));
	}

	@Test
	void setStatusChangesTheServiceOrder() throws Exception {
		OrderFulfillmentFilterData filter = new OrderFulfillmentFilterData();
		filter.setOrderID("5006");
		// The job gets the references just loaded for order 5006 and the Shipped constant looked
		// up by name.
		ChangeOrderStatusJob job = new ChangeOrderStatusJob(load(filter), status("Shipped"));
		job.schedule();
		// `join` blocks until the job has finished, so `getResult` is set before it is checked.
		job.join();
		assertTrue(job.getResult().isOK(), job.getResult().getMessage());
		// Loading again reads the status back from the server, not from the references passed to
		// the job.
		assertEquals("Shipped", load(filter).get(0).getOrderStatus());
	}

	@Test
	void releaseFreesEveryHeldOrderOfTheBatch() throws Exception {
		OrderFulfillmentFilterData held = new OrderFulfillmentFilterData();
		held.setHeld(true);
		List<ServiceOrderReference> refs = load(held);
		// Two held fulfillments are seeded: 6001 and 6002.
		assertEquals(List.of(6001, 6002), ids(refs));
		CountDownLatch released = new CountDownLatch(1);
		// Only the first reference is passed, yet the reload below expects no held orders at all:
		// releasing one frees every held order of its batch.
		OrderFulfillmentManager.getInstance().releaseOrders(refs.subList(0, 1), new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				released.countDown();
			}
		});
		// `await` returns false after 30 seconds, and the test then fails rather than hanging.
		assertTrue(released.await(30, TimeUnit.SECONDS));
		assertEquals(List.of(), ids(load(held)));
	}

	@Test
	void viewFulfillmentFetchesItsDocumentIntoTheOrderCache() throws Exception {
		OrderFulfillmentFilterData filter = new OrderFulfillmentFilterData();
		filter.setOrderID("5009");
		ServiceOrderReference ref = load(filter).get(0);
		// The cache file's name is built from the reference's ID, inside the order folder.
		File pdf = new File(DataUtils.getOrderFolder(), "fulfillment-" + ref.getID() + ".pdf");
		// Deleting it first means a file found afterwards was written by this job run.
		pdf.delete();
		ViewOrderFulfillmentJob job = new ViewOrderFulfillmentJob(ref);
		// the test reads the job's result instead of the error dialog a user job gets
		job.setUser(false);
		job.schedule();
		job.join();
		// ISO-8859-1 maps each byte to one character, so the first four bytes can be compared with
		// the "%PDF" header.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// Opening the PDF depends on the machine having a viewer, so a result saying no program is
		// set up to open it also passes; the fetch is what is checked.
		assertTrue(job.getResult().isOK() || job.getResult().getMessage().startsWith("No program is set up to open"),
				job.getResult().getMessage());
	}

	/**
	 * Volatile because the test thread writes these fields while the manager's listener reads them
	 * on the thread that notifies.
	 */
	private static volatile OrderFulfillmentFilterData asked;
	private static volatile CountDownLatch loaded;

	/** Refreshes through the manager, as the view does, and waits for the manager's listeners. */
	private static List<ServiceOrderReference> load(OrderFulfillmentFilterData filter) throws InterruptedException {
		// `asked` and the new latch are set before `refresh`, so even a fast notification finds
		// the right filter and latch.
		asked = filter;
		loaded = new CountDownLatch(1);
		OrderFulfillmentManager.getInstance().refresh(filter);
		assertTrue(loaded.await(30, TimeUnit.SECONDS));
		// Returns the manager's list, which at this point holds the result of this filter's load.
		return OrderFulfillmentManager.getInstance().getServiceOrders();
	}

	/**
	 * Finds the `OrderStatus` constant by name and throws an `AssertionError` naming it when no
	 * constant matches.
	 */
	private static OrderStatus status(String name) {
		for (OrderStatus s : ConstantsRegistry.getInstance().getConstants(OrderStatus.class)) {
			if (s.getName().equals(name)) {
				return s;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Maps references to their IDs in list order, so assertions compare both membership and order.
	 */
	private static List<Integer> ids(List<ServiceOrderReference> refs) {
		List<Integer> ids = new ArrayList<>();
		refs.forEach(r -> ids.add(r.getID()));
		return ids;
	}
}
