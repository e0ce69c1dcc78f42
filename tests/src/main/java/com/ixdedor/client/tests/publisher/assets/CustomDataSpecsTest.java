/*
 * Drives the Custom Data page of the Assets view through its buttons and the spec dialog. Each
 * result is checked twice: in the page's name column, and among the specs that
 * CustomDataSpecManager holds. The create helper is shared by three tests. It clicks New, fills
 * the dialog on the UI thread, presses OK, and waits until the new spec is in both the manager and
 * the table. Every test starts from the page that PageTests has shown and loaded.
 */
package com.ixdedor.client.tests.publisher.assets;

import static com.ixdedor.client.tests.UI.sync;
import static com.ixdedor.client.tests.publisher.assets.Assets.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.publisher.ui.customdata.CustomDataFieldComposite;
import com.ixdedor.client.publisher.ui.dialogs.CustomDataSpecDialog;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.client.publisher.views.CustomDataSpecAssetPage;
import com.ixdedor.client.tests.Login;
import com.ixdedor.publisher.common.core.CustomDataField;
import com.ixdedor.publisher.common.core.CustomDataSpec;

/**
 * The Custom Data page of the Assets view against the stand-in server (seed: Student Info, used by
 * a gallery; Team Order Form; archived Spring 2025 Form).
 */
class CustomDataSpecsTest extends PageTests {

	CustomDataSpecsTest() {
		// Column 1 holds the spec names, and the seeded row in it tells the base class that the
		// list has loaded.
		super(CustomDataSpecAssetPage.class, 1, "Team Order Form");
	}

	private static CustomDataSpec spec(String name) {
		// Looks a spec up by exact name in the manager's current list. The first match wins, and
		// the result is null when no spec has that name.
		return CustomDataSpecManager.getInstance().getSpecs().stream().filter(s -> name.equals(s.getName())).findFirst().orElse(null);
	}

	/** Makes a spec through the New button and the dialog, with the given fields (menu labels). */
	private void create(String name, String... fields) throws Exception {
		Assets.click(page.button("New"));
		Shell shell = Assets.dialog(CustomDataSpecDialog.class);
		sync(() -> {
			// The first text of the dialog is the spec name.
			Assets.texts(shell).get(0).setText(name);
			// The Add Field button carries a menu, and each item adds one field. Firing Selection
			// on every item whose text matches adds the fields in argument order. A label that no
			// item has adds nothing.
			Button add = Login.controls(shell, Button.class).stream().filter(b -> "Add Field".equals(b.getText())).findFirst().get();
			for (String field : fields) {
				for (MenuItem item : add.getMenu().getItems()) {
					if (item.getText().equals(field)) {
						item.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
			// The field composites are paired with the labels by position, so there must be one
			// composite per label given. Each field's label is the menu label without " Field",
			// e.g. "Checkbox Field" gives "Checkbox".
			int i = 0;
			for (CustomDataFieldComposite<?> c : Login.controls(shell, CustomDataFieldComposite.class)) {
				Assets.texts(c).get(0).setText(fields[i++].replace(" Field", ""));
			}
			return true;
		});
		// After OK, the helper waits first for the manager and then for the table, so a test can
		// select the new row at once.
		Assets.press(Assets.button(shell, "OK"));
		until(() -> spec(name));
		until(() -> page.column(1).contains(name));
	}

	@Test
	void listsTheSpecsAndTheArchivedOnesWhenAsked() throws Exception {
		assertTrue(page.column(1).containsAll(List.of("Student Info", "Team Order Form")));
		// The archived form is left out of the list until the Archived toggle is pressed.
		assertFalse(page.column(1).contains("Spring 2025 Form"));
		Assets.press(page.button("Archived"));
		assertTrue(page.column(1).contains("Spring 2025 Form"));
		// Column 4 is the archived flag, read at the same row index as the name.
		assertEquals("Yes", page.column(4).get(page.column(1).indexOf("Spring 2025 Form")));
		// A second press of the same toggle hides the archived specs again.
		Assets.press(page.button("Archived"));
		assertFalse(page.column(1).contains("Spring 2025 Form"));
	}

	@Test
	void savesANewSpecWithEveryKindOfFieldAndOpensAndDuplicatesIt() throws Exception {
		create("Picture Day", "Text Field", "Date Field", "Selection Field", "Checkbox Field");
		CustomDataSpec made = spec("Picture Day");
		// The field classes follow the add order: text, date, selection as a dropdown, checkbox.
		assertEquals(List.of("CustomDataText", "CustomDataDate", "CustomDataDropdown", "CustomDataBoolean"),
				made.getFields().stream().map(f -> f.getClass().getSimpleName()).collect(Collectors.toList()));
		// The field keys are numbered custom1 to custom4 in the order the fields were added.
		assertEquals(List.of("custom1", "custom2", "custom3", "custom4"), made.getFields().stream().map(CustomDataField::getField).collect(Collectors.toList()));
		assertEquals("Checkbox", made.getFields().get(3).getLabel());
		// The ID is kept to show that renaming and duplicating never change this spec's identity.
		int id = made.getID();

		// open, rename, save: the same spec
		page.select(1, "Picture Day");
		Assets.click(page.button("Open"));
		Shell open = Assets.dialog(CustomDataSpecDialog.class);
		sync(() -> {
			Assets.texts(open).get(0).setText("Picture Day 2026");
			return true;
		});
		Assets.press(Assets.button(open, "OK"));
		until(() -> page.column(1).contains("Picture Day 2026"));
		// The same ID shows that the Open dialog edited the existing spec instead of adding a new
		// one.
		assertEquals(id, spec("Picture Day 2026").getID());

		// duplicate, cancelled: the original keeps its ID
		page.select(1, "Picture Day 2026");
		Assets.click(page.button("Duplicate"));
		Assets.press(Assets.button(Assets.dialog(CustomDataSpecDialog.class), "Cancel"));
		// Cancelling the duplicate dialog must leave the source spec in the manager.
		assertNotNull(CustomDataSpecManager.getInstance().getSpec(id));

		// duplicate, saved: a second spec beside the first
		Assets.click(page.button("Duplicate"));
		Shell copy = Assets.dialog(CustomDataSpecDialog.class);
		sync(() -> {
			Assets.texts(copy).get(0).setText("Picture Day Copy");
			return true;
		});
		Assets.press(Assets.button(copy, "OK"));
		CustomDataSpec duplicate = until(() -> spec("Picture Day Copy"));
		// The saved duplicate gets a new ID and keeps all four fields, while the source keeps its
		// own ID under its new name.
		assertTrue(duplicate.getID() != id);
		assertEquals(4, duplicate.getFields().size());
		assertEquals(id, spec("Picture Day 2026").getID());
	}

	@Test
	void removesOnlySpecsNoGalleryUses() throws Exception {
		// The gallery count may arrive after the list does, so the test waits for it before
		// checking that Remove is disabled.
		until(() -> spec("Student Info").getGalleries() > 0);
		page.select(1, "Student Info");
		assertFalse(sync(() -> page.button("Remove").isEnabled()));
		create("Throwaway", "Date Field");
		page.select(1, "Throwaway");
		assertTrue(sync(() -> page.button("Remove").isEnabled()));
		Assets.press(page.button("Remove"));
		until(() -> !page.column(1).contains("Throwaway"));
		// Once removed, no spec of that name is left in the manager.
		assertTrue(spec("Throwaway") == null);
	}

	@Test
	void archivesAndUnarchivesASpec() throws Exception {
		create("Seasonal", "Checkbox Field");
		page.select(1, "Seasonal");
		Assets.click(page.button("Archive"));
		// Archive asks for confirmation in a MessageDialog, answered with OK. Both the spec's
		// active flag and the default list then change.
		Assets.press(Assets.button(Assets.dialog(org.eclipse.jface.dialogs.MessageDialog.class), "OK"));
		until(() -> !spec("Seasonal").isActive());
		until(() -> !page.column(1).contains("Seasonal"));

		// Unarchiving is done from the archived view, where the spec is listed. Pressing Archived
		// again returns to the default list, where the spec shows once more.
		Assets.press(page.button("Archived"));
		page.select(1, "Seasonal");
		Assets.click(page.button("Unarchive"));
		Assets.press(Assets.button(Assets.dialog(org.eclipse.jface.dialogs.MessageDialog.class), "OK"));
		until(() -> spec("Seasonal").isActive());
		Assets.press(page.button("Archived"));
		until(() -> page.column(1).contains("Seasonal"));
	}
}
