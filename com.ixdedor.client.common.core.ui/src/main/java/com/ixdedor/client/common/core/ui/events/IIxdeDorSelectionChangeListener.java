package com.ixdedor.client.common.core.ui.events;

/**
 * Called for every event fired through IxdeDorSelectionEventDispatcher while registered.
 */
public interface IIxdeDorSelectionChangeListener {
	public void selectionChanged(IxdeDorSelectionEvent event);
}
