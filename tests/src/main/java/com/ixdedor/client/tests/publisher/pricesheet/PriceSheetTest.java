/*
 * Runs the Assets view's price-sheet page and the price-sheet editor in a fixed order
 * (OrderAnnotation), and each test builds on the server and editor state the earlier ones leave.
 * Spring Portraits 2026 is archived and restored in test 1, Graduation 2026 is created in test 2
 * and removed in test 7, and Fall Sports 2026 is renamed to Fall Sports 2026 B in test 4, which
 * tests 5, 8 and 9 then use. Controls are found by tooltip or button text, clicks are simulated by
 * firing Selection, and private editor fields such as the block's viewer and details page are
 * reached through UI.field.
 */
package com.ixdedor.client.tests.publisher.pricesheet;

import static com.ixdedor.client.tests.UI.sync;
import static com.ixdedor.client.tests.UI.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.DetailsPart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.view.AssetsView;
import com.ixdedor.client.common.core.ui.view.IAssetPage;
import com.ixdedor.client.publisher.actions.PriceSheetCopyAction;
import com.ixdedor.client.publisher.actions.PriceSheetPasteAction;
import com.ixdedor.client.publisher.editors.PriceSheetEditorView;
import com.ixdedor.client.publisher.jobs.DeletePricesheetJob;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.client.publisher.views.PriceSheetsAssetPage;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.UI;
import com.ixdedor.client.tests.publisher.ViewSteps;
import com.ixdedor.client.tests.publisher.catalog.Dialogs;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetImageDownload;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetOptionCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPrintProduct;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

/** The Assets view's Price Sheets page and the price sheet editor on the seeded sheets. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PriceSheetTest {

	private static IWorkbenchWindow window;
	/**
	 * The Assets view's widget; find and the row helpers search only its visible controls.
	 */
	private static Composite page;

	@BeforeAll
	static void openPage() throws Exception {
		window = Login.as("studio", "studio-pass");
		page = sync(() -> {
			MPart part = window.getService(EPartService.class).showPart(AssetsView.ID, EPartService.PartState.ACTIVATE);
			AssetsView view = (AssetsView) part.getObject();
			for (IAssetPage p : view.getPages()) {
				if (p instanceof PriceSheetsAssetPage) {
					view.showPage(p);
				}
			}
			return (Composite) part.getWidget();
		});
		waitFor(() -> rows().contains("Fall Sports 2026"));
	}


	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		// the editor's controls count whether shown or not; the assets view's pages only when shown
		boolean all = !(parent == page);
		return find(parent, type, text, all);
	}

	/**
	 * Depth-first search over children in order; a control matches by type and, unless text is
	 * null, by tooltip or by Button text. It descends only into composites that pass the same
	 * visibility rule and returns null when nothing matches.
	 */
	static <T extends Control> T find(Composite parent, Class<T> type, String text, boolean all) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (all || c.isVisible()) && (text == null || text.equals(c.getToolTipText())
					|| c instanceof Button && text.equals(((Button) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Composite && (all || c.isVisible())) {
				T found = find((Composite) c, type, text, all);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The Assets view is activated first, because find on page skips hidden controls; the names
	 * come from the PriceSheetReference stored in each row's data.
	 */
	static List<String> rows() {
		return sync(() -> {
			window.getService(EPartService.class).showPart(AssetsView.ID, EPartService.PartState.ACTIVATE);
			List<String> names = new ArrayList<>();
			for (TableItem item : find(page, Table.class, null).getItems()) {
				names.add(((PriceSheetReference) item.getData()).getName());
			}
			return names;
		});
	}

	/** Selects the page's row of that sheet and presses the page button, which must be enabled. */
	static void pageButton(String sheet, String button) {
		assertTrue(selectRow(sheet, button), button + " enabled");
		sync(() -> {
			find(page, Button.class, button).notifyListeners(SWT.Selection, null);
			return null;
		});
	}

	/** Selects the page's row of that sheet; whether the button is then enabled. */
	static boolean selectRow(String sheet, String button) {
		return sync(() -> {
			window.getService(EPartService.class).showPart(AssetsView.ID, EPartService.PartState.ACTIVATE);
			Table table = find(page, Table.class, null);
			for (TableItem item : table.getItems()) {
				if (((PriceSheetReference) item.getData()).getName().equals(sheet)) {
					table.setSelection(item);
					table.notifyListeners(SWT.Selection, null);
				}
			}
			return find(page, Button.class, button).isEnabled();
		});
	}

	/**
	 * Searches the manager's cached references and gives null when no name matches.
	 */
	static PriceSheetReference ref(String name) {
		return PriceSheetManager.getInstance().getPriceSheetReferences().stream().filter(r -> r.getName().equals(name))
				.findFirst().orElse(null);
	}

	/** The editor part showing the sheet of that name, once open. */
	static PriceSheetEditorView editor(String name) throws InterruptedException {
		PriceSheetEditorView[] found = new PriceSheetEditorView[1];
		waitFor(() -> sync(() -> {
			for (MPart p : window.getService(EPartService.class).getParts()) {
				if (p.getObject() instanceof PriceSheetEditorView && name.equals(p.getLabel())) {
					found[0] = (PriceSheetEditorView) p.getObject();
				}
			}
			return found[0] != null;
		}));
		return found[0];
	}

	/** The editor's form, its part brought to the front. */
	static Composite form(PriceSheetEditorView editor) {
		// Activating the editor's part brings it to the front before its controls are used.
		EPartService parts = window.getService(EPartService.class);
		parts.getParts().stream().filter(p -> p.getObject() == editor).findFirst().ifPresent(parts::activate);
		return editor.getForm();
	}

	static void press(PriceSheetEditorView editor, String tooltip) {
		sync(() -> {
			find(form(editor), Button.class, tooltip).notifyListeners(SWT.Selection, null);
			return null;
		});
	}

	/**
	 * Waits until the server has given the sheet a positive ID, the editor is clean and the
	 * manager lists a sheet under the name.
	 */
	static void save(PriceSheetEditorView editor, String name) throws InterruptedException {
		UI.toolbar(sync(editor::getForm), "Save");
		waitFor(() -> sync(() -> editor.getPriceSheet().getID() > 0 && !editor.isDirty()) && ref(name) != null);
	}

	@Test
	@Order(1)
	void listsAndFiltersArchivedSheets() throws Exception {
		assertTrue(rows().containsAll(List.of("Fall Sports 2026", "Spring Portraits 2026")));
		// Registered before the button is pressed, because the confirmation opens while the
		// Archive button is being handled.
		Dialogs.answerLater("Archive Price Sheets", "Yes");
		pageButton("Spring Portraits 2026", "Archive");
		// Archiving removes the sheet from the active rows, but its reference stays in the manager
		// with isActive false.
		waitFor(() -> !rows().contains("Spring Portraits 2026"));
		assertFalse(ref("Spring Portraits 2026").isActive());
		sync(() -> {
			Button archived = find(page, Button.class, "Archived");
			// setSelection alone fires no event, so Selection is sent afterwards to make the page
			// show archived sheets.
			archived.setSelection(true);
			archived.notifyListeners(SWT.Selection, null);
			return null;
		});
		assertTrue(rows().contains("Spring Portraits 2026"));
		Dialogs.answerLater("Unarchive Price Sheets", "Yes");
		pageButton("Spring Portraits 2026", "Unarchive");
		waitFor(() -> ref("Spring Portraits 2026").isActive());
	}

	@Test
	@Order(2)
	void newSheetIsEditedAndSavedWithPost() throws Exception {
		sync(() -> {
			window.getService(EPartService.class).showPart(AssetsView.ID, EPartService.PartState.ACTIVATE);
			find(page, Button.class, "New").notifyListeners(SWT.Selection, null);
			return null;
		});
		// A new sheet opens under the label "New Price Sheet" until it is named and saved.
		PriceSheetEditorView editor = editor("New Price Sheet");
		assertTrue(sync(editor::isDirty), "a new sheet is dirty");
		PriceSheet ps = editor.getPriceSheet();
		press(editor, "Add Category to Price Sheet.");
		press(editor, "Add Package to Price Sheet.");
		// The package added second is placed in the category added first, as its first item.
		PriceSheetCategory category = ps.getCategories().get(0);
		assertEquals("New Category", category.getName());
		PriceSheetPackage pkg = assertInstanceOf(PriceSheetPackage.class, category.getItems().get(0));
		pkg.setIncludedUnits(1);
		pkg.setPrice(25);
		// copy a seeded sheet's print into the package, as the editor's Copy and Paste do
		PriceSheet seeded = PriceSheetManager.getInstance().getPriceSheet(ref("Fall Sports 2026").getID());
		PriceSheetPrintProduct print = (PriceSheetPrintProduct) (Object) seeded.getCategories().get(0).getItems().get(0);
		sync(() -> {
			// Copy followed by paste with pkg as the target puts a copy of the seeded print inside
			// the package.
			new PriceSheetCopyAction(new StructuredSelection(print)).run();
			new PriceSheetPasteAction(editor, ps, pkg).run();
			// The first Text in the editor form is the sheet name, and the later tests rely on
			// that too.
			Text name = find(form(editor), Text.class, null);
			name.setText("Graduation 2026");
			return null;
		});
		assertEquals("service/1/product/31", pkg.getItems().get(0).getCatalogItemHandle().getLocation());
		sync(() -> {
			Menu menu = find(form(editor), Button.class, "Add Option Category to Price Sheet.").getMenu();
			// Show is fired first so the drop-down menu is filled in before its items are read.
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				if (item.getText().equals("Add Image Option Category")) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			return null;
		});
		PriceSheetOptionCategory images = ps.getOptionCategories().get(0);
		assertEquals(CategoryType.IMAGE, images.getType());
		save(editor, "Graduation 2026");
		// The sheet is fetched again by ID after saving, so the checks apply to the saved copy and
		// not to the editor's object.
		PriceSheet saved = PriceSheetManager.getInstance().getPriceSheet(ref("Graduation 2026").getID());
		PriceSheetPackage savedPkg = (PriceSheetPackage) saved.getCategories().get(0).getItems().get(0);
		assertEquals("4x6 Print", savedPkg.getItems().get(0).getName());
	}

	@Test
	@Order(3)
	void editorRefusesAnEmptyName() throws Exception {
		// The Graduation 2026 editor from the previous test is still open.
		PriceSheetEditorView editor = editor("Graduation 2026");
		List<String> errors = sync(() -> {
			find(form(editor), Text.class, null).setText("");
			// The errors are read in the same sync as the empty name, right after validation.
			return ViewSteps.errors(editor.getForm());
		});
		assertTrue(errors.contains("Price Sheet name is not specified, this is a required field"), errors.toString());
		assertTrue(sync(editor::containsError));
		sync(() -> {
			find(form(editor), Text.class, null).setText("Graduation 2026");
			return null;
		});
		assertFalse(sync(editor::containsError));
		// Saved again so the editor is clean for the later tests.
		save(editor, "Graduation 2026");
	}

	@Test
	@Order(4)
	void existingSheetIsSavedWithPutAndReverted() throws Exception {
		pageButton("Fall Sports 2026", "Open");
		PriceSheetEditorView editor = editor("Fall Sports 2026");
		PriceSheet ps = editor.getPriceSheet();
		// The ID is kept to show that saving an existing sheet keeps its ID rather than creating
		// another sheet.
		int id = ps.getID();
		sync(() -> {
			find(form(editor), Text.class, null).setText("Fall Sports 2026 B");
			return null;
		});
		// From here on the sheet is Fall Sports 2026 B, and later tests refer to it by that name.
		save(editor, "Fall Sports 2026 B");
		assertEquals(id, ref("Fall Sports 2026 B").getID());
		sync(() -> {
			find(form(editor), Text.class, null).setText("Scratch");
			return null;
		});
		Dialogs.answerLater("Revert Changes?", "Yes");
		UI.toolbar(sync(editor::getForm), "Revert");
		// Revert goes back to the last saved name, "Fall Sports 2026 B", not to the original
		// seeded name.
		assertEquals("Fall Sports 2026 B", sync(() -> editor.getPriceSheet().getName()));
		assertFalse(sync(editor::isDirty));
	}

	@Test
	@Order(5)
	void copiesPastesAndRemovesInTheSheetTree() throws Exception {
		PriceSheetEditorView editor = editor("Fall Sports 2026 B");
		PriceSheet ps = editor.getPriceSheet();
		// In the seeded sheet the prints category comes first and the packages category second.
		PriceSheetCategory prints = ps.getCategories().get(0);
		PriceSheetCategory packages = ps.getCategories().get(1);
		Object print = prints.getItems().get(0);
		select(editor, print);
		press(editor, "Copy from Price Sheet.");
		select(editor, packages);
		// Pasting with a category selected appends to it, so the copy lands at index 1 after the
		// one seeded package.
		press(editor, "Paste into Price Sheet.");
		assertEquals(2, packages.getItems().size());
		Object pasted = packages.getItems().get(1);
		assertEquals("4x6 Print", ((PriceSheetPrintProduct) pasted).getName());
		assertTrue(sync(editor::isDirty));
		select(editor, pasted);
		Dialogs.answerLater("Remove Price Sheet Items", "Yes");
		press(editor, "Remove selection from Price Sheet.");
		assertEquals(1, packages.getItems().size());
		// The prints category still has both items, so Copy did not remove the source.
		assertEquals(2, prints.getItems().size());
	}

	/** Selects the item in the editor's price sheet tree, as a click does. */
	static void select(PriceSheetEditorView editor, Object item) throws Exception {
		// expandAll creates tree items for nested elements, so setSelection with reveal true can
		// select them.
		TreeViewer psViewer = (TreeViewer) UI.field(UI.field(editor, "block"), "psViewer");
		sync(() -> {
			psViewer.expandAll();
			psViewer.setSelection(new StructuredSelection(item), true);
			return null;
		});
	}

	@Test
	@Order(6)
	void duplicatesASheetIntoADirtyEditor() throws Exception {
		pageButton("Spring Portraits 2026", "Duplicate");
		// Duplicate opens an unsaved copy with ID 0; the test waits until both of its categories
		// are loaded.
		waitFor(() -> sync(() -> window.getService(EPartService.class).getParts().stream()
				.anyMatch(p -> p.getObject() instanceof PriceSheetEditorView
						&& ((PriceSheetEditorView) p.getObject()).getPriceSheet().getID() == 0
						&& ((PriceSheetEditorView) p.getObject()).getPriceSheet().getCategories().size() == 2)));
		PriceSheetEditorView copy = sync(() -> (PriceSheetEditorView) window.getService(EPartService.class).getParts().stream()
				.filter(p -> p.getObject() instanceof PriceSheetEditorView
						&& ((PriceSheetEditorView) p.getObject()).getPriceSheet().getID() == 0)
				.collect(Collectors.toList()).get(0).getObject());
		assertTrue(sync(copy::isDirty));
		String name = copy.getPriceSheet().getName();
		sync(() -> {
			// doSave is called directly with a null progress monitor instead of through the
			// toolbar.
			copy.doSave(null);
			return null;
		});
		// The copy keeps the source's name, so a successful save shows as two different IDs under
		// one name.
		waitFor(() -> PriceSheetManager.getInstance().getPriceSheetReferences().stream()
				.filter(r -> r.getName().equals(name)).map(PriceSheetReference::getID).distinct().count() == 2);
	}

	@Test
	@Order(7)
	void removesOnlyUnusedSheets() throws Exception {
		Dialogs.answerLater("Remove Price Sheets", "Yes");
		pageButton("Graduation 2026", "Remove");
		waitFor(() -> !rows().contains("Graduation 2026"));
		// Fall Sports 2026 B is used by a gallery, so Remove stays disabled when its row is
		// selected.
		assertFalse(selectRow("Fall Sports 2026 B", "Remove"), "a sheet a gallery uses can't be removed");
	}

	@Test
	@Order(8)
	void addProductsOpensTheCatalog() throws Exception {
		PriceSheetEditorView editor = editor("Fall Sports 2026 B");
		sync(() -> {
			// The catalog part is created without being shown, so the assertion shows that Add
			// Products is what activates it.
			window.getService(EPartService.class).showPart("com.ixdedor.client.publisher.catalogeditor", EPartService.PartState.CREATE);
			find(form(editor), Button.class, "Add Products").notifyListeners(SWT.Selection, null);
			return null;
		});
		assertEquals("com.ixdedor.client.publisher.catalogeditor",
				sync(() -> window.getService(EPartService.class).getActivePart().getElementId()));
	}

	@Test
	@Order(9)
	void aFailedSaveKeepsTheEdits() throws Exception {
		PriceSheetEditorView editor = editor("Fall Sports 2026 B");
		// The sheet is deleted on the server while its editor stays open, so the save below fails.
		DeletePricesheetJob delete = new DeletePricesheetJob(ref("Fall Sports 2026 B"));
		delete.schedule();
		delete.join();
		sync(() -> {
			find(form(editor), Text.class, null).setText("Fall Sports 2026 C");
			return null;
		});
		UI.toolbar(sync(editor::getForm), "Save");
		// After the failed save the editor is still dirty and keeps the new name.
		waitFor(() -> sync(editor::isDirty));
		assertEquals("Fall Sports 2026 C", sync(() -> editor.getPriceSheet().getName()));
	}

	@Test
	@Order(10)
	void previewsTheBackgroundsOfAnOfferedSet() throws Exception {
		pageButton("Spring Portraits 2026", "Open");
		PriceSheetEditorView editor = editor("Spring Portraits 2026");
		select(editor, editor.getPriceSheet().getBackgroundSets().get(0));
		ImageCanvas canvas = sync(() -> {
			Object page = ((DetailsPart) UI.field(UI.field(editor, "block"), "detailsPart")).getCurrentPage();
			ListViewer backgrounds = (ListViewer) UI.field(page, "viewer");
			// Selects the second background in the set's list, which the canvas then paints.
			backgrounds.setSelection(new StructuredSelection(backgrounds.getElementAt(1)));
			return (ImageCanvas) UI.field(page, "displayImageCatalog");
		});
		ImageData shown = UI.painted(canvas);
		RGB centre = shown.palette.getRGB(shown.getPixel(shown.width / 2, shown.height / 2));
		// Checks for gray: red and blue within 16 of each other and red above 64; for example
		// (128, 128, 128) passes.
		assertTrue(Math.abs(centre.red - centre.blue) < 16 && centre.red > 64, "the seeded gray background: " + centre);
	}

	@Test
	@Order(11)
	void opensAnOptionGroupWithTheCatalogsRequiredness() throws Exception {
		PriceSheetEditorView editor = editor("Spring Portraits 2026");
		// the image category's selection group (Finish) and the order category's toggle (Gift Box)
		for (PriceSheetOptionCategory category : editor.getPriceSheet().getOptionCategories()) {
			select(editor, category.getOptionGroups().get(0));
			assertEquals("Optional", sync(() -> ((Label) UI.field(((DetailsPart) UI.field(UI.field(editor, "block"), "detailsPart")).getCurrentPage(),
					"requirednessLabel")).getText()));
		}
	}

	@Test
	@Order(12)
	void editsAnItemPriceUnderACommaDecimalLocale() throws Exception {
		PriceSheetEditorView editor = editor("Spring Portraits 2026");
		var print = editor.getPriceSheet().getCategories().get(0).getItems().get(0);
		Locale locale = Locale.getDefault();
		// The German locale uses a comma as decimal separator; the default locale is restored in
		// finally even if the test fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			select(editor, print);
			Text price = sync(() -> (Text) UI.field(((DetailsPart) UI.field(UI.field(editor, "block"), "detailsPart")).getCurrentPage(), "priceOverride"));
			// The expected text uses Locale.ROOT, which gives a dot, so the field must show a dot
			// decimal even under the German default. Example: 12.5 shows as "12.50"; typing 1 at
			// the end makes "12.501", parsed as 12.501f.
			String shown = String.format(Locale.ROOT, "%.2f", print.getPrice());
			assertEquals(shown, sync(price::getText));
			sync(() -> {
				price.setSelection(shown.length());
				price.insert("1");
				return null;
			});
			assertEquals(Float.parseFloat(shown + "1"), print.getPrice());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	@Order(13)
	void aDownloadShowsItsOwnImageLimitsAfterAnother() throws Exception {
		PriceSheetEditorView editor = editor("Spring Portraits 2026");
		PriceSheetCategory category = editor.getPriceSheet().getCategories().stream()
				.filter(c -> c.getItems().stream().anyMatch(PriceSheetImageDownload.class::isInstance)).findFirst().orElseThrow();
		Object download = category.getItems().stream().filter(PriceSheetImageDownload.class::isInstance).findFirst().orElseThrow();
		select(editor, download);
		press(editor, "Copy from Price Sheet.");
		select(editor, category);
		press(editor, "Paste into Price Sheet.");
		// The pasted copy is the category's last item.
		Object copy = category.getItems().get(category.getItems().size() - 1);
		// the copy includes all images; the original's limits become 3 to 5
		select(editor, copy);
		// The details page is kept and used again after the original is selected, so the same page
		// object shows both downloads.
		Object page = sync(() -> ((DetailsPart) UI.field(UI.field(editor, "block"), "detailsPart")).getCurrentPage());
		Text min = sync(() -> (Text) UI.field(page, "minRange"));
		sync(() -> {
			((Button) UI.field(page, "range")).setSelection(false);
			Button all = (Button) UI.field(page, "includeAll");
			all.setSelection(true);
			// setSelection fires no event, so Selection is sent to make the page apply Include All
			// to the copy.
			all.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		select(editor, download);
		sync(() -> {
			// Typed while the original is selected, so these limits belong to the original.
			min.setText("3");
			((Text) UI.field(page, "maxRange")).setText("5");
			return null;
		});
		select(editor, copy);
		// The minimum shows "1", not the 3 typed for the original, so the page reloads its fields
		// for each item selected.
		assertEquals("1", sync(min::getText));
	}
}
