/*
 * Builds the publisher's starting layout relative to the hidden editor area. One folder takes the
 * whole page, and a placeholder folder, which stays empty until a matching view opens, is split
 * off its left side.
 */
package com.ixdedor.client.publisher;

import com.ixdedor.client.publisher.views.WelcomeView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * The publisher's layout: the welcome view in the stack "eventListViewFolder", where the gallery
 * and price sheet editors open, and the stack "leftFolder" beside it for the catalog editors.
 */
public class PublisherPerspective implements IPerspectiveFactory {

	public static final String ID = "com.ixdedor.client.publisher.PublisherPerspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		String editorArea = layout.getEditorArea();
		// LEFT with a ratio of 1.0 gives this folder all of the editor area's space.
		IFolderLayout eventListViewFolder = layout.createFolder("eventListViewFolder", IPageLayout.LEFT, 1.0f, editorArea);
		eventListViewFolder.addView(WelcomeView.VIEW_ID);
		// Takes 0.4 of eventListViewFolder's space, on its left.
		IPlaceholderFolderLayout leftFolder = layout.createPlaceholderFolder("leftFolder", IPageLayout.LEFT, 0.4f, "eventListViewFolder");
		leftFolder.addPlaceholder("com.ixdedor.client.publisher.catalogeditor");
		// The ":*" suffix matches every secondary ID of that view, so each catalog editor instance
		// opens in this stack.
		leftFolder.addPlaceholder("com.ixdedor.client.catalogeditor.catalogeditor:*");
	}
}
