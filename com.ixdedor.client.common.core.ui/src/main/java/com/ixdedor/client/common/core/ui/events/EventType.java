package com.ixdedor.client.common.core.ui.events;

/**
 * Kinds of selection change carried by IxdeDorSelectionEvent.
 */
public enum EventType {
	SELECT_ALL,
	DESELECT_ALL,
	REFRESH_ALL,
	REFRESH_SELECTED
}
