/*
 * Sets up a page with no views and a hidden editor area, so a product opens only the views it
 * needs.
 */
package com.ixdedor.client.application.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The initial perspective: no views and no editor area until a product shows its own.
 */
public class EmptyPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
