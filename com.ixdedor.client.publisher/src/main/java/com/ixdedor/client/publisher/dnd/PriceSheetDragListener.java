/*
 * Starts a drag only when the tree selection passes PriceSheetDropper.allSameType, and hands the
 * selected elements to the transfer as a list.
 */
package com.ixdedor.client.publisher.dnd;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * Drags elements of the price sheet tree. The drop side (PriceSheetDropper) reads the tree's
 * selection and moves or copies the items itself, so nothing is left to do when the drag ends.
 */
public class PriceSheetDragListener implements DragSourceListener {

	private final TreeViewer viewer;

	public PriceSheetDragListener(TreeViewer treeViewer) {
		viewer = treeViewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// Only a non-empty selection of one kind of element may be dragged.
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		// Setting doit to false cancels the drag before any data is asked for.
		event.doit = PriceSheetDropper.allSameType(selection.toList());
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// The selection is read again here because SWT asks for the data when the drop target
		// requests it, after dragStart. This list is what PriceSheetItemTransfer keeps for the
		// drop.
		event.data = ((IStructuredSelection) viewer.getSelection()).toList();
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
	}

}
