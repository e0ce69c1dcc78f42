/*
 * Exercises the order screens of a logged-in client against seeded data: the orders view with
 * paging and search, filtered loads through the orders manager, the invoice PDF job with the order
 * cache, and the export wizard. The class-wide listener set up in login releases the latch only
 * when the manager reports the very filter object that load last stored in asked, so each load
 * waits for its own refresh and not for one the view starts. UI access goes through sync, and
 * waitFor polls a condition until it holds or about 30 seconds pass.
 */
package com.ixdedor.client.tests.publisher.order;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.Form;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.publisher.jobs.ClearOrderCacheJob;
import com.ixdedor.client.publisher.order.OrderFilterData;
import com.ixdedor.client.publisher.order.ViewOrderPDFJob;
import com.ixdedor.client.publisher.ui.dialogs.FormWizardDialog;
import com.ixdedor.client.publisher.ui.wizards.ExportOrderWizard;
import com.ixdedor.client.publisher.utils.DataUtils;
import com.ixdedor.client.publisher.utils.server.OrdersManager;
import com.ixdedor.client.publisher.views.OrdersView;
import com.ixdedor.client.tests.Login;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.OrderStatus;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.order.BatchInformation;
import com.ixdedor.common.core.data.order.OrderGalleryFiltering;
import com.ixdedor.common.core.data.order.OrderReference;

/** The order jobs on the 12 seeded orders of IXD100 (page size 5), through the view, manager and jobs. */
class OrdersTest {

	/**
	 * Set once in login and shared by every test and helper that opens parts, dialogs or shells.
	 */
	private static IWorkbenchWindow window;

	@BeforeAll
	static void login() throws Exception {
		window = Login.as("studio", "studio-pass");
		sync(() -> {
			// The check is by identity (==), not equals, so a refresh with another filter object,
			// such as one the view starts, leaves the latch alone.
			OrdersManager.getInstance().addListener(data -> {
				if (data == asked) {
					loaded.countDown();
				}
			});
			return null;
		});
	}

	@Test
	void ordersViewListsPagesAndSearchesWithTheSummary() throws Exception {
		// refresh forces a fresh load, so the counts below do not depend on what earlier tests
		// left in the manager.
		Composite view = sync(() -> {
			MPart part = window.getService(EPartService.class).showPart("com.ixdedor.client.views.OrdersView", PartState.ACTIVATE);
			((OrdersView) part.getObject()).refresh();
			return (Composite) part.getWidget();
		});
		Form form = sync(() -> Login.controls(view, Form.class).get(0));
		Tree tree = sync(() -> Login.controls(view, Tree.class).get(0));
		// 12 orders with a page size of 5 give pages of 5, 5 and 2, with ids descending:
		// 5012–5008, then 5007–5003, then 5002–5001.
		waitFor(() -> "Orders (12)".equals(form.getText()) && tree.getItemCount() == 5);
		press(view, "Next >");
		// The second page starts at 5007, the sixth id in descending order.
		waitFor(() -> tree.getItemCount() == 5 && tree.getItem(0).getText(0).contains("5007"));
		press(view, "Next >");
		waitFor(() -> tree.getItemCount() == 2);
		press(view, "< Previous");
		waitFor(() -> tree.getItemCount() == 5 && tree.getItem(0).getText(0).contains("5007"));
		// the search filters the page shown: Max Moore (5007) is on it, Sue Tran (5012) is not
		Text search = sync(() -> Login.controls(view, Text.class).stream().filter(t -> (t.getStyle() & SWT.SEARCH) != 0).findFirst().get());
		sync(() -> { search.setText("Moore"); return null; });
		// Checked without waitFor, so the search filters the tree as soon as the text is set and
		// without a server call.
		assertEquals(1, (int) sync(() -> tree.getItemCount()));
		sync(() -> { search.setText("Tran"); return null; });
		assertEquals(0, (int) sync(() -> tree.getItemCount()));
		// The summary below covers all 12 orders even though only one page is shown and a search
		// was typed.
		sync(() -> { search.setText(""); return null; });
		assertEquals(12, OrdersManager.getInstance().getOrdersSummary().getTotalOrders());
		assertEquals(351.82, OrdersManager.getInstance().getOrdersSummary().getTotal(), 0.001);
		assertEquals(316.64, OrdersManager.getInstance().getOrdersSummary().getNetPay(), 0.001);
	}

	@Test
	void filtersByDateStatusPayDateAndGallery() throws Exception {
		OrderFilterData dates = new OrderFilterData();
		// day gives local midnight, so both bounds fall at the start of their day; six orders come
		// back, newest first.
		dates.setStartDate(day(2026, 10, 5));
		dates.setEndDate(day(2026, 10, 15));
		assertEquals(List.of(5008, 5007, 5006, 5005, 5004, 5003), ids(load(dates)));
		assertEquals(6, OrdersManager.getInstance().getOrdersSummary().getTotalOrders());

		// an end before the start goes to the server as given, and no order falls in it
		OrderFilterData reversed = new OrderFilterData();
		reversed.setStartDate(day(2026, 10, 15));
		reversed.setEndDate(day(2026, 10, 5));
		assertEquals(List.of(), ids(load(reversed)));

		OrderFilterData status = new OrderFilterData();
		// Statuses are picked by display name from the registry and added to the filter's own
		// list, which is then sent as is.
		for (OrderStatus s : ConstantsRegistry.getInstance().getConstants(OrderStatus.class)) {
			if (s.getName().equals("Shipped") || s.getName().equals("Complete")) {
				status.getFilterOrderStatusList().add(s);
			}
		}
		assertEquals(List.of(5012, 5009, 5008, 5005, 5004), ids(load(status)));

		// refreshBatchDates completes later, so the list is polled until both batches are present
		// before the second one is picked.
		OrdersManager.getInstance().refreshBatchDates();
		waitFor(() -> OrdersManager.getInstance().getBatchInformation().size() == 2);
		BatchInformation november = OrdersManager.getInstance().getBatchInformation().get(1);
		OrderFilterData batch = new OrderFilterData();
		batch.setBatchInformation(november);
		assertEquals(List.of(5005, 5004), ids(load(batch)));
		OrderFilterData pending = new OrderFilterData();
		pending.setPendingPayout(OrderFilterData.Pending.YES);
		// Only the summary count is checked for this filter, not the ids.
		load(pending);
		assertEquals(7, OrdersManager.getInstance().getOrdersSummary().getTotalOrders());

		OrderFilterData event = new OrderFilterData();
		event.setJobType(JobType.EVENT);
		assertEquals(List.of(5012, 5010, 5008, 5006, 5004, 5002), ids(load(event)));
		assertEquals(6, OrdersManager.getInstance().getOrdersSummary().getTotalOrders());

		OrderFilterData gallery = new OrderFilterData();
		gallery.setGallerySearchType(OrderGalleryFiltering.KEYWORD);
		gallery.setGallerySearchData("LHF26");
		assertEquals(List.of(5011, 5009, 5007, 5005, 5003, 5001), ids(load(gallery)));
	}

	@Test
	void viewOrderFetchesTheInvoiceIntoTheOrderCacheAndClearCacheRemovesIt() throws Exception {
		// An unfiltered load returns ids in descending order, so this is the newest order.
		OrderReference order = load(new OrderFilterData()).get(0);
		File pdf = new File(DataUtils.getOrderFolder(), "order-" + order.getID() + ".pdf");
		// The cached file is deleted first, so finding it afterwards proves this job fetched it.
		pdf.delete();
		ViewOrderPDFJob job = new ViewOrderPDFJob(order);
		// the test reads the job's result instead of the error dialog a user job gets
		job.setUser(false);
		job.schedule();
		job.join();
		// ISO-8859-1 maps each byte to one char, so the binary file can be read as a string and
		// its "%PDF" header compared.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// A result saying no program can open the file is also accepted, because the PDF has
		// already been written by then.
		assertTrue(job.getResult().isOK() || job.getResult().getMessage().startsWith("No program is set up to open"),
				job.getResult().getMessage());

		ClearOrderCacheJob clear = new ClearOrderCacheJob();
		clear.schedule();
		clear.join();
		assertFalse(pdf.exists());
		// Clearing the cache shows a dialog with this title; it is polled for and closed so it
		// does not remain open during later tests.
		waitFor(() -> closeShell("Clear Order Cache"));
	}

	@Test
	void exportWritesEveryFilteredOrderFromTheFirstOneOn() throws Exception {
		OrderFilterData secondPage = new OrderFilterData();
		// A start index of 5 points to the second page, yet the export below still writes all 12
		// orders, newest first.
		secondPage.setStartIndex(5);
		File csv = new File(Files.createTempDirectory("export").toFile(), "orders.csv");
		FormWizardDialog dialog = sync(() -> {
			FormWizardDialog d = new FormWizardDialog(window.getShell(), new ExportOrderWizard("IXD100", secondPage));
			// Without this, open would block until the dialog closed and the test could not fill
			// it in.
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		sync(() -> {
			// The first Text in the wizard is the target file path.
			Login.controls(dialog.getShell(), Text.class).get(0).setText(csv.getAbsolutePath());
			return null;
		});
		press(dialog.getShell(), "Finish");
		List<String> lines = Files.readAllLines(csv.toPath());
		// 13 lines are one header plus the 12 orders.
		assertEquals(13, lines.size());
		// Quotes are removed because the CSV fields may be quoted.
		assertTrue(lines.get(1).replace("\"", "").startsWith("5012,"), lines.get(1));

		// a customer the server refuses (404): the error shows, no file is written and the wizard stays
		File refused = new File(csv.getParentFile(), "refused.csv");
		FormWizardDialog other = sync(() -> {
			FormWizardDialog d = new FormWizardDialog(window.getShell(), new ExportOrderWizard("IXD999", new OrderFilterData()));
			d.setBlockOnOpen(false);
			d.open();
			Login.controls(d.getShell(), Text.class).get(0).setText(refused.getAbsolutePath());
			return d;
		});
		// Finish is queued with asyncExec rather than run through sync, because the error dialog
		// it opens would block until closed; the test then polls for that dialog and closes it.
		window.getShell().getDisplay().asyncExec(() -> press(other.getShell(), "Finish"));
		waitFor(() -> closeShell("Exporting Orders"));
		assertFalse(refused.exists());
		// close returns true on a shell that is still open, which shows that the failed Finish
		// left the wizard open.
		assertTrue(sync(() -> other.getShell() != null && other.close()));
	}

	/**
	 * volatile makes the values set in load visible to whichever thread runs the manager listener.
	 */
	private static volatile OrderFilterData asked;
	private static volatile CountDownLatch loaded;

	/** Refreshes through the manager, as the view does, and waits for the manager's listeners. */
	static List<OrderReference> load(OrderFilterData filter) throws InterruptedException {
		asked = filter;
		loaded = new CountDownLatch(1);
		OrdersManager.getInstance().refresh(filter);
		// Fails the test if the manager has not reported this filter within 30 seconds.
		assertTrue(loaded.await(30, TimeUnit.SECONDS));
		return OrdersManager.getInstance().getOrders();
	}

	private static List<Integer> ids(List<OrderReference> orders) {
		List<Integer> ids = new ArrayList<>();
		orders.forEach(o -> ids.add(o.getID()));
		return ids;
	}

	private static Date day(int y, int m, int d) {
		return Date.from(LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Fires Selection directly on the first enabled button whose text matches once & mnemonic
	 * markers are removed, for example "&Finish" becomes "Finish"; throws if there is none.
	 */
	static void press(Composite parent, String label) {
		sync(() -> {
			for (Button b : Login.controls(parent, Button.class)) {
				if (label.equals(b.getText().replace("&", "")) && b.isEnabled()) {
					b.notifyListeners(SWT.Selection, new Event());
					return null;
				}
			}
			throw new AssertionError("no enabled button " + label);
		});
	}

	/**
	 * Closes the first visible shell with exactly this title; returns false otherwise, so waitFor
	 * can keep polling until the dialog appears.
	 */
	static boolean closeShell(String title) {
		return sync(() -> {
			for (Shell s : window.getShell().getDisplay().getShells()) {
				if (s.isVisible() && title.equals(s.getText())) {
					s.close();
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Up to 300 checks 100 ms apart, about 30 seconds plus the time each check takes, before it
	 * throws.
	 */
	static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			if (sync(condition)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
