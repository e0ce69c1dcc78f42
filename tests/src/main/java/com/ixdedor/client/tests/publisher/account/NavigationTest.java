/*
 * Drives navigation in the workbench window returned by the login: welcome-view hot spots are
 * clicked by sending MouseDown to their label fields, the Assets view's page list and current page
 * are read, and ViewHandler is run directly. Each UI access goes through sync, and every helper
 * asks the window's EPartService afresh. The window field is set once in BeforeAll, and every
 * helper depends on it.
 */
package com.ixdedor.client.tests.publisher.account;

import static com.ixdedor.client.tests.UI.sync;
import static com.ixdedor.client.tests.publisher.account.Prefs.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.common.core.ui.view.AssetsView;
import com.ixdedor.client.publisher.commands.ViewHandler;
import com.ixdedor.client.tests.Login;

/** The welcome view's hot spots, the assets view's pages and the view command. */
class NavigationTest {

	/**
	 * Set by login before any test runs; parts() dereferences it on every call.
	 */
	private static IWorkbenchWindow window;

	@BeforeAll
	static void login() throws Exception {
		window = Login.as("studio", "studio-pass");
	}

	/** Leaves the welcome view shown, as the program starts. */
	@AfterAll
	static void showWelcome() {
		// Activates the welcome view so that later test classes start from the same view.
		sync(() -> parts().showPart("com.ixdedor.client.views.WelcomeView", EPartService.PartState.ACTIVATE));
	}

	private static EPartService parts() {
		return window.getService(EPartService.class);
	}

	private static boolean visible(String id) {
		// findPart is checked for null first, so an id with no part gives false instead of passing
		// null to isPartVisible.
		return sync(() -> parts().findPart(id) != null && parts().isPartVisible(parts().findPart(id)));
	}

	private static void click(String hotSpot) {
		// The welcome view is activated first so that its part object exists, then the label held
		// in the field named by hotSpot receives an empty MouseDown event; the lambda returns null
		// only to give sync a value.
		sync(() -> {
			parts().showPart("com.ixdedor.client.views.WelcomeView", EPartService.PartState.ACTIVATE);
			Control label = field(parts().findPart("com.ixdedor.client.views.WelcomeView").getObject(), hotSpot);
			label.notifyListeners(SWT.MouseDown, new Event());
			return null;
		});
	}

	@Test
	void welcomeHotSpotsOpenTheirViews() {
		click("jobs");
		assertTrue(visible("com.ixdedor.client.views.GalleryView"));
		click("discounts");
		assertTrue(visible(AssetsView.ID));
		// Finds which page object is on show by reading the page book's private "pages" map and
		// comparing each page's control with getCurrentPage by identity, then returns that page's
		// simple class name.
		assertEquals("DiscountsAssetPage", sync(() -> {
			AssetsView view = (AssetsView) parts().findPart(AssetsView.ID).getObject();
			ScrolledPageBook book = field(view, "book");
			Map<Object, Control> controls = field(book, "pages");
			return view.getPages().stream().filter(p -> controls.get(p) == book.getCurrentPage()).findFirst().get().getClass().getSimpleName();
		}));
	}

	@Test
	void assetsViewListsItsPagesInOrder() {
		// The expected string is the simple class names of getPages in list order, joined with
		// single spaces, so any reordering of the pages fails this test.
		assertEquals("WelcomeAssetPage PriceSheetsAssetPage GalleryConfigAssetPage CustomDataSpecAssetPage DiscountsAssetPage", sync(() -> {
			AssetsView view = (AssetsView) parts().showPart(AssetsView.ID, EPartService.PartState.VISIBLE).getObject();
			return view.getPages().stream().map(p -> p.getClass().getSimpleName()).collect(Collectors.joining(" "));
		}));
	}

	@Test
	void viewCommandShowsThePartItNames() {
		sync(() -> {
			// Calls the handler directly with the part service and a part id, without going
			// through the command framework.
			new ViewHandler().execute(parts(), "com.ixdedor.client.views.OrdersView");
			return null;
		});
		assertTrue(visible("com.ixdedor.client.views.OrdersView"));
	}
}
