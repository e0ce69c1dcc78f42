package com.ixdedor.client.catalogeditor.interfaces;

/**
 * Containers that can redraw one element after its data changes.
 */
public interface IEditorRefreshableContainer {
	/**
	 * Refresh element passed via parameter.
	 */
	public void refresh(Object element);
}
