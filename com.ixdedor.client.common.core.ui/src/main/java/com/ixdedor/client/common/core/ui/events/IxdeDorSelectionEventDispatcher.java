/*
 * Shared list of selection listeners reached through getInstance; fireEvent calls every registered
 * listener in registration order on the caller's thread.
 */
package com.ixdedor.client.common.core.ui.events;

import java.util.ArrayList;
import java.util.List;

public class IxdeDorSelectionEventDispatcher {

	private static IxdeDorSelectionEventDispatcher instance = null;

	private List<IIxdeDorSelectionChangeListener> listeners;

	public static IxdeDorSelectionEventDispatcher getInstance() {
		if (instance == null) {
			instance = new IxdeDorSelectionEventDispatcher();
		}
		return instance;
	}

	public IxdeDorSelectionEventDispatcher() {
		listeners = new ArrayList<IIxdeDorSelectionChangeListener>();
	}

	public void fireEvent(IxdeDorSelectionEvent event) {
		for (IIxdeDorSelectionChangeListener l : listeners) {
			l.selectionChanged(event);
		}
	}

	/**
	 * The list allows duplicates, so a listener added twice is called twice, and removeListener
	 * takes away one occurrence.
	 */
	public synchronized void addListener(IIxdeDorSelectionChangeListener l) {
		listeners.add(l);
	}

	public synchronized void removeListener(IIxdeDorSelectionChangeListener l) {
		listeners.remove(l);
	}
}
