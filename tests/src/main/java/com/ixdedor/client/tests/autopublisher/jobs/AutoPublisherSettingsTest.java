/*
 * Checks that the auto publisher view's settings controls enable each other as expected and that
 * "Save Settings" writes folders and schedule to the preferences. All widget work runs inside
 * UI.sync on the UI thread, and the widget states are handed back to the test thread in an array.
 * There are two saves: first a Run At schedule, then Run Every with zero minutes. Each is checked
 * through PreferenceManager after it returns. The click helper sets a radio button's selection and
 * clears its partner before sending the event, because notifyListeners alone never changes a
 * button's selection state.
 */
package com.ixdedor.client.tests.autopublisher.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.autopublisher.AutoPublisherView;
import com.ixdedor.client.autopublisher.prefs.PreferenceManager;
import com.ixdedor.client.tests.Login;
import com.ixdedor.client.tests.UI;

/** The view's folders and schedule, saved with "Save Settings". */
class AutoPublisherSettingsTest {

	@Test
	void runAtEnablesTheTimeAndSaveStoresFoldersAndSchedule() throws Exception {
		IWorkbenchWindow window = Login.as("studio", "studio-pass");
		String hot = Files.createTempDirectory("hot").toString();
		String archive = Files.createTempDirectory("archive").toString();
		// An hour in the past, so today's run time has already gone by when saving. For example,
		// at 14:37:42 the time control is set to 13:37:00, and the next run is about 22 h 59 m
		// away, which lies inside the window checked below.
		Calendar anHourAgo = Calendar.getInstance();
		anHourAgo.add(Calendar.HOUR_OF_DAY, -1);

		boolean[] enabled = UI.sync(() -> {
			Composite view = (Composite) window.getService(EPartService.class).findPart(AutoPublisherView.ID).getWidget();
			// Relies on creation order of the Text fields: 0 is the hot folder, 1 the archive
			// folder and 2 the minutes of Run Every.
			List<Text> texts = Login.controls(view, Text.class);
			DateTime runTime = Login.controls(view, DateTime.class).get(0);
			texts.get(0).setText(hot);
			texts.get(1).setText(archive);
			click(view, "Auto Run", null);
			click(view, "Run Every:", "Run At:");
			// Read while Run Every is selected; the assertion expects the time control to be
			// disabled then.
			boolean timeWithRunEvery = runTime.getEnabled();
			click(view, "Run At:", "Run Every:");
			runTime.setTime(anHourAgo.get(Calendar.HOUR_OF_DAY), anHourAgo.get(Calendar.MINUTE), 0);
			// Slots: time control under Run Every, time control under Run At, minutes field under
			// Run At, and Save button after saving (filled in below).
			boolean[] state = {timeWithRunEvery, runTime.getEnabled(), texts.get(2).getEnabled(), false};
			button(view, "Save Settings").notifyListeners(SWT.Selection, new Event());
			// Read after the save; a disabled Save button is taken as "nothing left unsaved".
			state[3] = button(view, "Save Settings").getEnabled();
			return state;
		});

		assertFalse(enabled[0]);
		assertTrue(enabled[1], "Run At enables the time");
		assertFalse(enabled[2], "Run At disables the minutes");
		assertFalse(enabled[3], "saved");
		assertEquals(hot, PreferenceManager.getHotFolder());
		assertEquals(archive, PreferenceManager.getArchiveFolder());
		assertTrue(PreferenceManager.getAutoRun());
		assertEquals(PreferenceManager.RunType.RUN_AT, PreferenceManager.getRunType());
		Calendar saved = Calendar.getInstance();
		saved.setTime(PreferenceManager.getRunTime());
		assertEquals(anHourAgo.get(Calendar.HOUR_OF_DAY), saved.get(Calendar.HOUR_OF_DAY));
		long next = PreferenceManager.getNextScheduledRunTime();
		// Bounds are 79,200,000 ms and 82,800,000 ms, so the next run must fall between 22 and 23
		// hours from now.
		assertTrue(next > 22 * 3600 * 1000L && next <= 23 * 3600 * 1000L, "next run in " + next + " ms");

		// every 0 minutes is saved and schedules nothing, instead of failing on this save and every start
		boolean zeroSaveEnabled = UI.sync(() -> {
			Composite view = (Composite) window.getService(EPartService.class).findPart(AutoPublisherView.ID).getWidget();
			click(view, "Run Every:", "Run At:");
			// Index 2 is the minutes field, enabled again now that Run Every is selected.
			Login.controls(view, Text.class).get(2).setText("0");
			button(view, "Save Settings").notifyListeners(SWT.Selection, new Event());
			return button(view, "Save Settings").getEnabled();
		});
		assertFalse(zeroSaveEnabled, "saved");
		assertEquals(0, PreferenceManager.getRunEvery());
	}

	/**
	 * Returns the first button whose text equals the label exactly; a missing button fails the
	 * test with its label.
	 */
	private static Button button(Composite view, String label) {
		for (Button button : Login.controls(view, Button.class)) {
			if (label.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Selects a check box or a radio button (clearing the other one of its group) and sends it its event, as a click does. */
	private static void click(Composite view, String label, String other) {
		Button button = button(view, label);
		button.setSelection(true);
		if (other != null) {
			button(view, other).setSelection(false);
		}
		// The event is sent only after the selection changes, so the view's listener reads the new
		// state.
		button.notifyListeners(SWT.Selection, new Event());
	}
}
