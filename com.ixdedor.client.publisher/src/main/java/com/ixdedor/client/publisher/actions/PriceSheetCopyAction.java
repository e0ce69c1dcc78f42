/*
 * Copies the selection this action was built with into the local selection transfer, where
 * PriceSheetPasteAction reads it back when it is constructed. The action is enabled only for a
 * non-empty selection whose items all share one type.
 */
package com.ixdedor.client.publisher.actions;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.publisher.dnd.PriceSheetDropper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PriceSheetCopyAction extends Action {

	private IStructuredSelection selection = null;

	public PriceSheetCopyAction(IStructuredSelection selection) {
		super("Copy", CommonClientUI.getDefault().getImageDescriptor("icons/button/button_copy.png"));

		this.selection = selection;
	}

	public boolean isEnabled() {
		if (selection==null || selection.isEmpty()) return false;
		return PriceSheetDropper.allSameType(selection.toList());
	}

	@Override
	public void run() {
		LocalSelectionTransfer.getTransfer().setSelection(selection);
		return;
	}
}
