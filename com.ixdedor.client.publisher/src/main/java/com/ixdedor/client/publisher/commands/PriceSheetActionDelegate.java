/*
 * Base class for view action delegates that keeps the view it was initialised with, but only if
 * that view is a PriceSheetEditorView. Otherwise the field stays null, and subclasses skip their
 * work.
 */
package com.ixdedor.client.publisher.commands;

import com.ixdedor.client.publisher.editors.PriceSheetEditorView;

import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class PriceSheetActionDelegate implements IViewActionDelegate {

	protected PriceSheetEditorView view = null;

	public void init(IViewPart view) {
		if (view!=null && view instanceof PriceSheetEditorView) {
			this.view = (PriceSheetEditorView) view;

		} else {
			this.view = null;
		}
	}


}
