/*
 * Services that the master tree block offers to detail parts: tree access, selection, parent
 * lookup, expansion, marking the editor dirty, refresh, and validation of one element or of
 * everything.
 */
package com.ixdedor.client.catalogeditor.interfaces;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;

public interface IMasterBlockContainer {

	public void updateContainer();
    
    public void expandParent(Object element);
    
    public void setSelection(StructuredSelection selection);
    
    public ISelection getCurrentSelection();
    
    public Tree getTree();
    
    public Object getParent(Object obj);
    
    public void setDirty();
    
    public void refresh(Object element);
    
    public void validate(Object element);
    
    public void validate();
}
