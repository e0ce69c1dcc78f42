/*
 * Callbacks through which an editor part marks its host dirty, asks for a tree refresh, reflow or
 * validation, and gets the form toolkit.
 */
package com.ixdedor.client.catalogeditor;

import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IEditorPartContainer {

	public void setDirty();
	/**
	 * Refresh the treeViewer.
	 *
	 */
	public void refresh(Object obj);
	
	public FormToolkit getFormToolkit();
	
	public void reflow();
	
	public void validate(Object obj);
	
	public void validate();
	
}
