/*
 * Carries the kind of selection change and the workbench part it concerns, as handed by the
 * dispatcher to each listener.
 */
package com.ixdedor.client.common.core.ui.events;

import org.eclipse.ui.IWorkbenchPart;

public class IxdeDorSelectionEvent {

	private EventType type;
	private IWorkbenchPart part;

	public IxdeDorSelectionEvent(EventType type, IWorkbenchPart part) {
		this.type = type;
		this.part = part;
	}

	public EventType getType() {
		return type;
	}

	public IWorkbenchPart getPart() {
		return part;
	}

}
