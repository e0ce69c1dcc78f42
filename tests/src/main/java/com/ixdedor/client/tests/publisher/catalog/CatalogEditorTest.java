/*
 * Tests the publisher's catalog editor as one ordered sequence. The tests run by @Order and share
 * the static editor and whatever catalog state each step leaves behind. The group and categories
 * added in test 2 are what tests 3 to 7 inspect, rename and publish, so a test run on its own
 * lacks that earlier state. Helpers select items in the editor's tree block, build context menus
 * through ContextMenuManager, and run form toolbar actions by label, all on the UI thread. The
 * catalog is read again through catalog() each time, because Refresh and Publish replace the
 * catalog object.
 */
package com.ixdedor.client.tests.publisher.catalog;

import static com.ixdedor.client.tests.UI.sync;
import static com.ixdedor.client.tests.UI.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.DetailsPart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.ixdedor.client.catalogeditor.actions.ContextMenuManager;
import com.ixdedor.client.catalogeditor.actions.CopyToClipboard;
import com.ixdedor.client.catalogeditor.actions.PasteAction;
import com.ixdedor.client.catalogeditor.ui.CatalogEditorView;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.publisher.catalog.features.PublisherCatalogEditor;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.UI;
import com.ixdedor.client.tests.publisher.ViewSteps;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.NonPrintProduct;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;

/** The "My Catalog" editor on the seeded catalog: load, edit, validate and publish through its actions. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CatalogEditorTest {

	private static final String ID = PublisherCatalogEditor.PUBLISHER_CATALOG_EDITOR_ID;
	private static PublisherCatalogEditor editor;

	@BeforeAll
	static void open() throws Exception {
		IWorkbenchWindow window = Login.as("studio", "studio-pass");
		// ACTIVATE shows the editor and gives it focus. The label changing to the seeded catalog's
		// name is taken as the sign that loading has finished.
		MPart part = sync(() -> window.getService(EPartService.class).showPart(ID, EPartService.PartState.ACTIVATE));
		waitFor(() -> sync(() -> "Studio Catalog 2026".equals(part.getLabel())));
		// The part's object is the editor instance itself, which every helper uses.
		editor = (PublisherCatalogEditor) part.getObject();
	}


	/**
	 * Returns null until the tree's data is an Object array. Element 0 is cast to Catalog, which
	 * gives the current object after each reload.
	 */
	static Catalog catalog() {
		// the publisher's tree shows the catalog's children; the viewer's input holds the catalog
		return sync(() -> editor.getBlock().getTree().getData() instanceof Object[]
				? (Catalog) ((Object[]) editor.getBlock().getTree().getData())[0] : null);
	}

	/** Runs the form toolbar action of that label; false when the toolbar has none. */
	static boolean toolbar(String label) {
		// Every toolbar item is cast to ActionContributionItem, so the toolbar must hold only
		// action items. The first action whose text matches is run, whether it is enabled or not.
		for (IContributionItem item : editor.getForm().getToolBarManager().getItems()) {
			IAction a = ((ActionContributionItem) item).getAction();
			if (a.getText().equals(label)) {
				a.run();
				return true;
			}
		}
		return false;
	}

	/** Selects the item and builds its context menu. */
	static List<IAction> menu(Object item) {
		return sync(() -> {
			// The selection is set first, so getCurrentSelection hands the same item to the menu
			// builder.
			editor.getBlock().setSelection(new StructuredSelection(item));
			MenuManager m = new MenuManager();
			List<Object> items = new ArrayList<>();
			items.add(item);
			// The menu is built into a fresh MenuManager and never shown. Items that are not
			// actions, such as separators, are skipped below.
			ContextMenuManager.addContextMenus(m, editor.getBlock(), catalog(), items,
					(ITreeSelection) editor.getBlock().getCurrentSelection());
			List<IAction> actions = new ArrayList<>();
			for (IContributionItem c : m.getItems()) {
				if (c instanceof ActionContributionItem) {
					actions.add(((ActionContributionItem) c).getAction());
				}
			}
			return actions;
		});
	}

	/** Selects the item and runs the entry of that label from its context menu. */
	static void menu(Object item, String label) {
		// Throws an AssertionError naming the label when the menu lacks it. The action runs on the
		// UI thread.
		IAction action = menu(item).stream().filter(a -> a.getText().equals(label)).findFirst()
				.orElseThrow(() -> new AssertionError("no menu entry " + label));
		sync(() -> {
			action.run();
			return null;
		});
	}

	/** Whether the form toolbar shows an enabled action of that label. */
	static boolean shows(String label) {
		for (IContributionItem item : editor.getForm().getToolBarManager().getItems()) {
			IAction a = ((ActionContributionItem) item).getAction();
			// Unlike toolbar, this also requires the action to be enabled, which is how the tests
			// tell which mode the editor is in.
			if (a.getText().equals(label) && a.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the widget tree depth-first for a Button with this tooltip and fires Selection with
	 * a null event. Returns false when no such button exists.
	 */
	static boolean press(Composite parent, String tooltip) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && tooltip.equals(c.getToolTipText())) {
				c.notifyListeners(SWT.Selection, null);
				return true;
			}
			if (c instanceof Composite && press((Composite) c, tooltip)) {
				return true;
			}
		}
		return false;
	}

	@Test
	@Order(1)
	void loadsAndRefreshesTheSeededCatalog() {
		Catalog loaded = catalog();
		// The seeded catalog has three product groups and three categories. The first category has
		// two image option groups, and the first product's first option group is Mounting.
		assertEquals(3, loaded.getProductGroups().size());
		assertEquals(3, loaded.getCategories().size());
		assertEquals(2, ((ImageOptionCategory) loaded.getCategories().get(0)).getOptionGroups().size());
		assertEquals("Mounting", loaded.getProductGroups().get(0).getProducts().get(0).getOptionGroups().get(0).getName());
		assertTrue(sync(() -> toolbar("Refresh")));
		// Refresh reloads the catalog into a new object with the same contents.
		assertNotSame(loaded, catalog());
		assertEquals(3, catalog().getProductGroups().size());
	}

	@Test
	@Order(2)
	void editAddsEveryItemKindButNoLocalSaveOrNodes() {
		// Edit switches the form into edit mode, where Save stays hidden and Publish is enabled.
		assertTrue(sync(() -> toolbar("Edit")));
		assertFalse(sync(() -> shows("Save")), "the publisher has no local saves");
		assertTrue(sync(() -> shows("Publish")));
		Catalog c = catalog();
		menu(c, "Add Product Category");
		// Index 3 is the new group, after the three seeded ones. It gets a default name and the
		// catalog's handle as its parent.
		ProductGroup group = c.getProductGroups().get(3);
		assertEquals("New Category", group.getName());
		assertEquals(c.getItemHandle(), group.getParentHandle());
		menu(group, "Add Print");
		menu(group, "Add Collection");
		menu(group, "Add Product");
		// The three adds give a print, a collection and a non-print product, in that order.
		assertTrue(group.getProducts().get(0) instanceof PrintProduct);
		assertTrue(group.getProducts().get(1) instanceof CollectionProduct);
		assertTrue(group.getProducts().get(2) instanceof NonPrintProduct);
		Product print = group.getProducts().get(0);
		menu(print, "Add Selection Option");
		menu(print, "Add Toggle (Yes/No) Option");
		menu(print, "Add Text Option");
		assertEquals(3, print.getOptionGroups().size());
		assertFalse(menu(print).stream().anyMatch(a -> a.getText().equals("Add Image Node")), "nodes are off for the publisher");
		// The new categories land at indexes 3, 4 and 5: image options, order options and
		// background sets, for six in all.
		menu(c, "Add Image Option Category");
		ImageOptionCategory images = (ImageOptionCategory) c.getCategories().get(3);
		assertEquals(c.getItemHandle(), images.getParentHandle());
		menu(images, "Add Image Selection Option");
		menu(images, "Add Image Toggle (Yes/No) Option");
		assertEquals(2, images.getOptionGroups().size());
		menu(c, "Add Order Option Category");
		menu(c.getCategories().get(4), "Add Order Selection Option");
		menu(c, "Add Background Set Category");
		menu(c.getCategories().get(5), "Add Background Set");
		assertEquals(6, c.getCategories().size());
	}

	/** Selects the tree path and names the details page the editor then shows. */
	static String page(Object... path) {
		Object page = details(path);
		// Returns the simple class name of the page, or null when no page is shown.
		return page == null ? null : page.getClass().getSimpleName();
	}

	/** Selects the tree path and hands back the details page the editor then shows. */
	static Object details(Object... path) {
		return sync(() -> {
			editor.getBlock().setSelection(new TreeSelection(new TreePath(path)));
			// The DetailsPart is read from the block's private detailsPart field.
			return ((DetailsPart) UI.field(editor.getBlock(), "detailsPart")).getCurrentPage();
		});
	}

	@Test
	@Order(3)
	void showsADetailPagePerItemKind() {
		Catalog c = catalog();
		ProductGroup group = c.getProductGroups().get(3);
		Product print = group.getProducts().get(0);
		ImageOptionCategory images = (ImageOptionCategory) c.getCategories().get(3);
		assertEquals("ProductGroupPage", page(group));
		assertEquals("PrintProductPage", page(group, print));
		assertEquals("CollectionProductPage", page(group, group.getProducts().get(1)));
		assertEquals("NonPrintProductPage", page(group, group.getProducts().get(2)));
		assertEquals("ProductSelectionOptionGroupPage", page(group, print, print.getOptionGroups().get(0)));
		assertEquals("ToggleOptionGroupPage", page(group, print, print.getOptionGroups().get(1)));
		assertEquals("TextOptionGroupPage", page(group, print, print.getOptionGroups().get(2)));
		assertEquals("CategoryPage", page(images));
		assertEquals("CatalogSelectionOptionGroupPage", page(images, images.getOptionGroups().get(0)));
		// The toggle page serves toggle groups under both products and image categories.
		assertEquals("ToggleOptionGroupPage", page(images, images.getOptionGroups().get(1)));
		Object backgrounds = c.getCategories().get(5);
		// The background set is the one added in test 2 under category 5.
		assertEquals("BackgroundSetPage", page(backgrounds,
				((com.ixdedor.common.core.data.lab.BackgroundSetCategory) backgrounds).getBackgroundSets().get(0)));
	}

	@Test
	@Order(4)
	void previewsASavedBackgroundFromTheServer() throws Exception {
		// Takes the first BackgroundSetCategory in list order, then its first set and first
		// background.
		BackgroundSetCategory category = (BackgroundSetCategory) catalog().getCategories().stream()
				.filter(BackgroundSetCategory.class::isInstance).findFirst().get();
		BackgroundSet set = category.getBackgroundSets().get(0);
		Object page = details(category, set);
		ImageCanvas canvas = sync(() -> {
			((StructuredViewer) UI.field(page, "backgroundsListViewer")).setSelection(new StructuredSelection(set.getBackgrounds().get(0)));
			return (ImageCanvas) UI.field(page, "imageCanvas");
		});
		ImageData shown = UI.painted(canvas);
		// The centre pixel of the painted image is mapped through its palette to an RGB value.
		RGB centre = shown.palette.getRGB(shown.getPixel(shown.width / 2, shown.height / 2));
		// Blue must exceed red by more than 64, so a pixel with equal channels fails.
		assertTrue(centre.blue > centre.red + 64, "the seeded blue background: " + centre);
	}

	@Test
	@Order(5)
	void copiesPastesMovesAndRemoves() {
		Catalog c = catalog();
		ProductGroup prints = c.getProductGroups().get(0);
		ProductGroup group = c.getProductGroups().get(3);
		sync(() -> {
			// Copies the third product of the first group (index 2) and pastes it into the new
			// group. The group had three products, so the copy lands at index 3.
			new CopyToClipboard(new TreeSelection(new TreePath(new Object[] {prints, prints.getProducts().get(2)}))).run();
			new PasteAction(editor.getBlock(), c, group).run();
			return null;
		});
		Product pasted = group.getProducts().get(3);
		assertEquals("8x10 Print", pasted.getName());
		// The pasted product is a new object with the same name, not the copied one.
		assertNotSame(prints.getProducts().get(2), pasted);
		assertTrue(sync(() -> {
			editor.getBlock().setSelection(new TreeSelection(new TreePath(new Object[] {group, pasted})));
			return press(editor.getForm(), "Move up selected item");
		}));
		// One move up takes the pasted product from index 3 to index 2.
		assertEquals(pasted, group.getProducts().get(2));
		assertTrue(sync(() -> {
			editor.getBlock().setSelection(new TreeSelection(new TreePath(new Object[] {group, pasted})));
			// The answer is registered before the press, because removal opens a confirmation.
			Dialogs.answer("Remove Product", "Yes");
			return press(editor.getForm(), "Remove selected item");
		}));
		assertEquals(3, group.getProducts().size());
		assertFalse(group.getProducts().contains(pasted));
	}

	@Test
	@Order(6)
	void validatorMarksAnEmptyName() {
		String message = "Category name is not specified, this is a required field.";
		ProductGroup group = catalog().getProductGroups().get(3);
		sync(() -> {
			group.setName("");
			// Validating only the group is enough to put its empty-name error on the form and
			// disable Publish.
			editor.validate(group);
			return null;
		});
		assertTrue(sync(() -> ViewSteps.errors(editor.getForm())).contains(message));
		assertFalse(sync(() -> shows("Publish")));
		sync(() -> {
			group.setName("Canvas");
			PrintProduct print = (PrintProduct) group.getProducts().get(0);
			// The name, print size, collection image range and every price are then set. The whole
			// catalog is validated again, after which the form shows no errors and Publish is
			// enabled.
			print.setWidth(11);
			print.setHeight(14);
			CollectionProduct collection = (CollectionProduct) group.getProducts().get(1);
			collection.setMinImages(1);
			collection.setMaxImages(2);
			group.getProducts().forEach(p -> p.setPrice(20));
			editor.validate(catalog());
			return null;
		});
		assertEquals(List.of(), sync(() -> ViewSteps.errors(editor.getForm())));
		assertTrue(sync(() -> shows("Publish")));
	}

	@Test
	@Order(7)
	void publishesTheCatalogToTheServer() throws Exception {
		sync(() -> {
			((CatalogEditorView) editor).fireProperty(CommonEditor.DIRTY_PROP);
			return shows("Publish") && toolbar("Publish");
		});
		// Waits until the form is back in Edit mode and the catalog read from the tree has ID 10
		// and four groups.
		waitFor(() -> sync(() -> shows("Edit")) && catalog().getID() == 10
				&& catalog().getProductGroups().size() == 4);
		// The catalog is fetched straight from the server. The published items have handles and
		// positive IDs, and all six categories are there.
		Catalog server = IQSessionManager.getInstance().getServerDataProvider()
				.fetchEntireCatalog(10, IQSessionManager.getInstance().getService());
		ProductGroup canvas = server.getProductGroups().get(3);
		assertEquals("Canvas", canvas.getName());
		assertNotNull(canvas.getProducts().get(0).getItemHandle());
		assertTrue(canvas.getProducts().get(0).getID() > 0);
		assertEquals(6, server.getCategories().size());
	}
}
