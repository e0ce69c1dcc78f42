/*
 * Pastes the selection held in the local selection transfer onto a target in a price sheet editor
 * view, handing the work to PriceSheetDropper. This action is the dropper's provider, so the
 * dropper gets the selection, the target, the copy operation and the location back through the
 * interface methods here. The selection is read once, at construction, so a later copy does not
 * change an action that already exists.
 */
package com.ixdedor.client.publisher.actions;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.publisher.dnd.PriceSheetDropper;
import com.ixdedor.client.publisher.editors.PriceSheetEditorView;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.dnd.DND;

public class PriceSheetPasteAction extends Action implements PriceSheetDropper.PriceSheetDropperProvider {
	
	private PriceSheet ps = null;
	private Object target = null;
	private ISelection selection = null;
	private PriceSheetDropper dropper = null;
	private PriceSheetEditorView container = null;
	
	public PriceSheetPasteAction(PriceSheetEditorView view, PriceSheet ps, Object target) {
		super("Paste", CommonClientUI.getDefault().getImageDescriptor("icons/button/button_paste.png"));
		
		this.target = target;
		
		// want the current contents of the clipboard
		selection = LocalSelectionTransfer.getTransfer().getSelection();
		
		container = view;
		this.ps = ps;
		
		// The dropper gets this action as its provider, along with the same view and price sheet;
		// validateDrop and performDrop rely on the fields set above.
		dropper = new PriceSheetDropper(container, this, ps);
	}
	
	/**
	 * Checks run in order: a missing target, a non-structured selection or a mixed-type selection
	 * disables the action. A category selection is enabled without asking the dropper, and
	 * anything else defers to validateDrop.
	 */
	public boolean isEnabled() {
	// item type and selection type MUST match (except items CAN be added to their category if necessary)
		if (target==null) return false;
		if (!(selection instanceof IStructuredSelection)) return false;
		
		if (!PriceSheetDropper.allSameType(this.getSelectionList())) return false;
	
		if (getFirstSelectionItem() instanceof PriceSheetCategory) return true;
		
		return dropper.validateDrop();
	}
	
	@Override
	public void run() {
		dropper.performDrop();
	}

	@Override
	public int getOperation() {
		return DND.DROP_COPY;
	}

	/**
	 * Ignored, so getOperation keeps reporting a copy.
	 */
	@Override
	public void changeOperation(int op) {
		// not possible here
	}

	@Override
	public List<Object> getSelectionList() {
		if (selection!=null && selection instanceof IStructuredSelection) {
			return ((IStructuredSelection) selection).toList();
		}
		return null;
	}

	@Override
	public ITreeSelection getSelection() {
		return (ITreeSelection) selection;
	}

	@Override
	public Object getFirstSelectionItem() {
		if (selection!=null && selection instanceof IStructuredSelection) {
			return ((IStructuredSelection) selection).getFirstElement();
		}
		return null;
	}

	@Override
	public Object getTarget() {
		return target;
	}

	@Override
	public int getLocation() {
		// paste onto the target itself
		return 3;
	}
}
