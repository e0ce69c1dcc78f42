/*
 * Logs in as the studio user, then checks on the UI thread that the publisher perspective is
 * active and that the welcome part is visible, by the simple class name of its object.
 */
package com.ixdedor.client.tests.publisher.start;

import static com.ixdedor.client.tests.UI.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;

import com.ixdedor.client.tests.Login;

class PublisherStartTest {

	@Test
	void logsInThroughTheLoginDialogAndShowsTheWelcomeView() throws Exception {
		IWorkbenchWindow window = Login.as("studio", "studio-pass");
		assertEquals("com.ixdedor.client.publisher.PublisherPerspective", sync(() -> window.getActivePage().getPerspective().getId()));
		assertEquals("WelcomeView", sync(() -> {
			EPartService parts = window.getService(EPartService.class);
			MPart welcome = parts.findPart("com.ixdedor.client.views.WelcomeView");
			// Returning "not visible" instead of failing puts a readable value into the assertion
			// message when the part exists but is hidden.
			return parts.isPartVisible(welcome) ? welcome.getObject().getClass().getSimpleName() : "not visible";
		}));
	}
}
