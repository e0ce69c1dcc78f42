/*
 * Checks that the "Account Settings" dialog of a customer offers only the CSV importer in its
 * settings wizard and saves both the importer settings and the keyword search settings. The test
 * clears the saved importer.settings and writes a one-row CSV. It then opens the dialog and the
 * wizard through asyncExec, because each opens modally and would block the caller until closed.
 * Later work runs in UI.sync, which is carried out by the open dialog's own event loop. The shell
 * helper polls for a visible shell whose data is an instance of the wanted dialog class, since a
 * JFace window stores itself as its shell's data.
 */
package com.ixdedor.client.tests.autopublisher.jobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.autopublisher.AutoPublisherView;
import com.ixdedor.client.autopublisher.prefs.PreferenceManager;
import com.ixdedor.client.autopublisher.prefs.SubjectSettings;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.tests.UI;
import com.ixdedor.common.core.data.gallery.Subject;

/** The customer's "Account Settings" keep the subject field and the keyword expression. */
class SubjectSettingsTest {

	/**
	 * Maps a subject property's column name to the CSV header the wizard should select for it.
	 */
	private static final Map<String, String> COLUMNS = Map.of("code", "Code", "firstName", "First", "lastName", "Last", "homeRoom", "Room");

	@Test
	void accountSettingsOfferTheCsvWizardAndSaveTheKeywordFieldAndExpression() throws Exception {
		IWorkbenchWindow window = Login.as("studio", "studio-pass");
		Path saved = Paths.get(Constants.WORKSPACE_PATH, "IXD100", "importer.settings");
		// Deleted first, so the file read at the end can only be this run's save.
		Files.deleteIfExists(saved);
		Path csv = Files.createTempFile("subjects", ".csv");
		Files.writeString(csv, "Code,First,Last,Room\nS1001,Ann,Lee,OAKS26-3A\n");
		Display.getDefault().asyncExec(() -> {
			Composite view = (Composite) window.getService(EPartService.class).findPart(AutoPublisherView.ID).getWidget();
			Table customers = Login.controls(view, Table.class).get(0);
			// Selects the first customer row; the title assertion expects it to be IXD100.
			customers.setSelection(0);
			customers.notifyListeners(SWT.Selection, new Event());
			press(view, "Account Settings");
		});
		Shell shell = shell(SubjectSettings.class);
		// "Generate" opens the wizard modally, so it is also pressed asynchronously.
		Display.getDefault().asyncExec(() -> press(shell, "Generate"));
		Shell wizard = shell(WizardDialog.class);
		// the wizard's pages: importer and file, field mapping, subject preview, group preview
		String[] importers = UI.sync(() -> {
			Combo type = Login.controls(wizard, Combo.class).get(0);
			String[] items = type.getItems();
			type.select(0);
			type.notifyListeners(SWT.Selection, new Event());
			// The last visible, editable Text is taken as the file path field; get() throws if
			// there is none.
			Login.controls(wizard, Text.class).stream().filter(t -> t.isVisible() && t.getEditable()).reduce((a, b) -> b).get().setText(csv.toString());
			press(wizard, "Next >");
			for (Combo combo : Login.controls(wizard, Combo.class)) {
				Object property = combo.getData("PROPERTY");
				// Only order-1 combos tagged with a subject property are mapped, matching the
				// "homeRoom-1" key asserted below.
				if (property instanceof Subject.Property && Integer.valueOf(1).equals(combo.getData("ORDER"))) {
					int column = Arrays.asList(combo.getItems()).indexOf(COLUMNS.get(((Subject.Property) property).columnName()));
					// indexOf gives -1 for a missing header; index 0 is skipped as well, so only
					// later items are selected.
					if (column > 0) {
						combo.select(column);
						combo.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
			press(wizard, "Next >");
			// Two more Next presses pass the subject preview and the group preview before Finish.
			press(wizard, "Next >");
			press(wizard, "Finish");
			return items;
		});
		String title = UI.sync(() -> {
			// The dialog's first Combo is the subject field used for the keyword search.
			Combo field = Login.controls(shell, Combo.class).get(0);
			field.select(Arrays.asList(field.getItems()).indexOf("Home Room"));
			field.notifyListeners(SWT.Selection, new Event());
			for (Text text : Login.controls(shell, Text.class)) {
				// Every editable Text of the dialog gets the expression.
				if ((text.getStyle() & SWT.READ_ONLY) == 0) {
					text.setText("[A-Z]+S26");
				}
			}
			// The title is read before OK, because pressing OK closes the shell.
			String text = shell.getText();
			press(shell, "OK");
			return text;
		});

		assertArrayEquals(new String[] {"CSV Importer"}, importers, "the settings wizard offers the CSV importer alone");
		assertEquals("Settings for IXD100", title);
		String settings = Files.readString(saved);
		// Checks the saved file for the mapping chosen in the wizard and the csv importer type.
		assertTrue(settings.contains("\"homeRoom-1\":\"Room\"") && settings.contains("\"type\":\"csv\""), settings);
		assertEquals("homeRoom", PreferenceManager.getSubjectFieldForSearch("IXD100").columnName());
		assertEquals("[A-Z]+S26", PreferenceManager.getRegularExpressionForSearch("IXD100"));
	}

	/** Waits for the visible dialog of that class. */
	private static Shell shell(Class<?> dialog) throws InterruptedException {
		// Polls 100 times at 100 ms, about 10 seconds, before failing.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			Shell shell = UI.sync(() -> Arrays.stream(Display.getDefault().getShells())
					.filter(s -> s.isVisible() && dialog.isInstance(s.getData())).findFirst().orElse(null));
			if (shell != null) {
				return shell;
			}
		}
		throw new AssertionError("no " + dialog.getSimpleName());
	}

	private static void press(Composite parent, String label) {
		for (Button button : Login.controls(parent, Button.class)) {
			// The "&" mnemonic markers are removed, so "Finish" matches "&Finish".
			if (label.equals(button.getText().replace("&", ""))) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
