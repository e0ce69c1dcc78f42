/*
 * Acts as a drag source for a tree viewer. dragStart vetoes the drag unless editing was enabled
 * through setEdit, the selection is non-empty and every selected element is of one type.
 * dragSetData then puts the item handles of the selected IHandleItem elements into the event as an
 * ArrayList.
 */
package com.ixdedor.client.common.core.ui.util;

import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.lab.Product;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class CatalogItemDragListener implements DragSourceListener {

	private TreeViewer viewer;
	/**
	 * False until setEdit(true) is called, so by default every drag is vetoed.
	 */
	private boolean edit = false;

	public CatalogItemDragListener(TreeViewer treeViewer) {
		viewer = treeViewer;
	}

	@Override
	public void dragFinished(DragSourceEvent event) {

	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        ArrayList<IItemHandle> items = new ArrayList<IItemHandle>();
		Iterator<?> iter = selection.iterator();
		while(iter.hasNext()){
        	Object o = iter.next();
        	// Elements that are not IHandleItem are skipped, so the list can be shorter than the
        	// selection.
        	if(o instanceof IHandleItem) {
        		items.add(((IHandleItem)o).getItemHandle());
        	}        	
        }
		event.data = items;
	}

	
	@Override
	public void dragStart(DragSourceEvent event) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if(selection.isEmpty() || !edit){
			event.doit = false;
			return;
		}
		// Dragging is only allowed when all selected items share one type
		Iterator<?> i = selection.iterator();
		// Product is the reference type when the first element is a Product, so all later elements
		// must be Products or subclasses. Otherwise the first element's exact class is the
		// reference. For example, [Product, Product] may drag while [Product, other] is vetoed.
		Class<?> c = Product.class;
		Object o = null;
		if (i.hasNext()) {
			o = i.next();
			if (!c.isInstance(o)) {
				c = o.getClass();
			}
		}
		while (i.hasNext()) {
			o = i.next();
			if (!c.isInstance(o)) {
				event.doit = false;
				return;
			}

		}
		event.doit = true;

	}

	public void setEdit(boolean value) {
		this.edit = value;
	}

}
