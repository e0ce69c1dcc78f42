/*
 * Builds a fixed layout with the editor area hidden. A single folder placed left of it holds the
 * autopublisher view, which cannot be closed.
 */
package com.ixdedor.client.autopublisher;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class AutoPublisherPerspective implements IPerspectiveFactory {

	/** Perspective ID */
	public static final String ID = "com.ixdedor.client.publisher.AutoPublisherPerspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		
		layout.setFixed(true);
		layout.setEditorAreaVisible(false);
		String editorArea = layout.getEditorArea();
		// A ratio of 1.0f gives the folder the full width beside the hidden editor area.
		IFolderLayout eventListViewFolder = layout.createFolder("eventListViewFolder", IPageLayout.LEFT, 1.0f, editorArea);
		eventListViewFolder.addView("com.ixdedor.client.autopublisher.AutoPublisherView"); //$NON-NLS-1$
		
		layout.getViewLayout("com.ixdedor.client.autopublisher.AutoPublisherView").setCloseable(false); //$NON-NLS-1$
	}
}
