/*
 * Drives the batch label tool inside the Batch Label view on temporary folders of empty files. It
 * covers re-labelling with a prefix, find and replace, auto-fixing names, zero padding, prefix
 * removal and the buttons' state with no folder. The view is shown before all tests, and the parts
 * shown earlier are restored afterwards. Each test makes a fresh folder, hands it to the tool
 * through choose, then presses a button asynchronously and confirms its dialog. Finally it
 * compares the sorted file names.
 */
package com.ixdedor.client.tests.publisher.batchlabel;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.publisher.ui.IQBatchLabelToolComposite;
import com.ixdedor.client.publisher.views.BatchLabelView;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.UI;
import com.ixdedor.client.tests.publisher.ViewSteps;

/** The batch label tool of the Batch Label view on folders of image files made here. */
class BatchLabelTest {

	/**
	 * The tool found in the shown view, shared by every test and by the static helpers.
	 */
	private static IQBatchLabelToolComposite tool;

	/** The parts shown before, shown again afterwards. */
	private static List<MPart> shown;

	@BeforeAll
	static void openBatchLabelView() throws Exception {
		IWorkbenchWindow window = Login.as("studio", "studio-pass");
		shown = ViewSteps.shownParts(window);
		tool = sync(() -> {
			// showPart returns the part, whose widget is searched for the tool composite; the
			// first match is used.
			Composite part = (Composite) window.getService(EPartService.class).showPart(BatchLabelView.ID, PartState.VISIBLE).getWidget();
			return Login.controls(part, IQBatchLabelToolComposite.class).get(0);
		});
	}

	@AfterAll
	static void closeView() throws Exception {
		ViewSteps.restore(Login.as("studio", "studio-pass"), BatchLabelView.ID, shown);
	}

	@Test
	void relabelsEveryFileWithPrefixAndSequence() throws Exception {
		File dir = folder("IMG_7.jpg", "IMG_12.jpg", "IMG_3.jpg");
		sync(() -> {
			this.<Text>field("txtLabelPrefix").setText("Team");
			Combo options = field("comboLabelOptions");
			// Selecting by index fires no listener, so a Selection event is sent to run the
			// combo's handler.
			options.select(0); // Re-Label
			options.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		run("Batch Label", "Batch Label");
		assertEquals(List.of("Team0001.jpg", "Team0002.jpg", "Team0003.jpg"), names(dir));
	}

	@Test
	void replacesTheFindTextAsTyped() throws Exception {
		File dir = folder("IMG_1.jpg", "IMG_2.jpg", "other.png");
		replace("IMG_", "Party-");
		assertEquals(List.of("Party-1.jpg", "Party-2.jpg", "other.png"), names(dir));
		// parentheses are plain text too: only "(1)" itself is replaced, not every 1
		dir = folder("Ava (1).jpg", "Ava 1.jpg");
		replace("(1)", "2");
		assertEquals(List.of("Ava 1.jpg", "Ava 2.jpg"), names(dir));
	}

	private void replace(String find, String with) throws Exception {
		sync(() -> {
			this.<Text>field("txtFind").setText(find);
			this.<Text>field("txtReplace").setText(with);
			return null;
		});
		run("Replace", "Batch Label:Find and Replace");
	}

	@Test
	void autoFixesInvalidFileNames() throws Exception {
		File dir = folder("R&D #2.jpg", "ok.jpg");
		run("Auto-Fix", "Batch Label: Auto-Fix");
		// & becomes - and # becomes _, while a valid name stays as it is.
		assertEquals(List.of("R-D _2.jpg", "ok.jpg"), names(dir));
	}

	@Test
	void padsTheFirstNumberWithZeros() throws Exception {
		File dir = folder("IMG7.jpg", "IMG12a.jpg");
		run("Pad Zeros", "Batch Label:Pad with Zeros");
		// Numbers are padded to four digits: 7 becomes 0007 and 12 becomes 0012, with the trailing
		// a kept.
		assertEquals(List.of("IMG0007.jpg", "IMG0012a.jpg"), names(dir));
		// a name that pads to one the folder already has keeps its own, so no image is replaced
		dir = folder("IMG7.jpg", "IMG0007.jpg");
		run("Pad Zeros", "Batch Label:Pad with Zeros");
		assertEquals(List.of("IMG0007.jpg", "IMG7.jpg"), names(dir));
	}

	@Test
	void removesTheTextUpToThePrefix() throws Exception {
		File dir = folder("2026_Ava.jpg", "2026_Ben.jpg");
		sync(() -> {
			this.<Text>field("txtPrefix").setText("_");
			return null;
		});
		run("Remove Prefix", "Batch Label: Remove Prefix");
		// The prefix text and everything before it are removed, leaving Ava.jpg and Ben.jpg.
		assertEquals(List.of("Ava.jpg", "Ben.jpg"), names(dir));
	}

	@Test
	void refusesToRenameWithNoFolderChosen() throws Exception {
		folder("IMG_1.jpg");
		// A null folder mimics a cancelled folder dialog; all four action buttons must be disabled
		// and the file list empty.
		choose(null);
		for (String label : new String[] {"Batch Label", "Replace", "Pad Zeros", "Remove Prefix"}) {
			assertEquals(Boolean.FALSE, sync(() -> button(label).isEnabled()), label);
		}
		assertEquals(0, (int) sync(() -> this.<ListViewer>field("listFilesViewer").getList().getItemCount()));
	}

	// ------------------------------------------------------------------------

	private File folder(String... names) throws Exception {
		// Each call makes a new temporary directory, so no test sees another's files.
		File dir = Files.createTempDirectory("batchlabel").toFile();
		for (String n : names) {
			Files.createFile(new File(dir, n).toPath());
		}
		choose(dir);
		return dir;
	}

	/** What "Select Folder..." does once its directory dialog returns the folder (null: cancelled). */
	private void choose(File dir) throws Exception {
		// validateButtons is private, so it is fetched and made accessible by reflection before
		// the UI step.
		Method validate = IQBatchLabelToolComposite.class.getDeclaredMethod("validateButtons");
		validate.setAccessible(true);
		sync(() -> {
			try {
				Field selected = IQBatchLabelToolComposite.class.getDeclaredField("selectedFolder");
				selected.setAccessible(true);
				// Sets the selected folder, the path text and the list input as the folder dialog
				// would, then lets validateButtons enable or disable the actions.
				selected.set(tool, dir);
				this.<Text>field("tbPath").setText(dir == null ? "" : dir.getPath());
				this.<ListViewer>field("listFilesViewer").setInput(dir);
				validate.invoke(tool);
				return null;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		// The cast is unchecked, so a wrong type only fails where the value is used.
		return (T) UI.field(tool, name);
	}

	private static Button button(String label) {
		// Matches the button text exactly; orElseThrow raises NoSuchElementException when no
		// button matches.
		return Login.controls(tool, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow();
	}

	/** Presses a tool button and answers Yes to its confirmation. */
	private static void run(String label, String title) throws InterruptedException {
		// Pressed with asyncExec because the confirmation dialog blocks the UI call. The test
		// thread answers Yes by title, and the empty sync then waits until the UI thread has
		// finished the press.
		Display.getDefault().asyncExec(() -> ViewSteps.press(tool, label));
		ViewSteps.answer(title, "Yes");
		sync(() -> null);
	}

	private static List<String> names(File dir) {
		// Sorted so comparisons don't depend on the order the file system lists names in.
		String[] names = dir.list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
