/*
 * Single listener on the workbench's to-be-rendered events that sends each part leaving rendering
 * to the EditorHandler registered for its element ID, whose remove drops it from its map and calls
 * closed. The first getInstance call fixes the context used for injection; contexts passed later
 * are ignored.
 */
package com.ixdedor.client.common.core.ui.editor;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

@SuppressWarnings("restriction")
public class UIEventHandler implements EventHandler {

	private static UIEventHandler instance = null;
	private Map<String, EditorHandler> handlers = new HashMap<String, EditorHandler>();
	@Inject
	IEventBroker eventBroker;

	private UIEventHandler(IEclipseContext context) {
		ContextInjectionFactory.inject(this, context);
		eventBroker.subscribe(UIEvents.UIElement.TOPIC_TOBERENDERED + "/*", this);
	}

	public static UIEventHandler getInstance(IEclipseContext context) {
		if (instance == null) {
			instance = new UIEventHandler(context);
		}
		return instance;
	}

	/**
	 * One handler per editor ID; registering the same ID again replaces the earlier handler.
	 */
	public void addHandler(String id, EditorHandler handler) {
		handlers.put(id, handler);
	}

	public void handleEvent(Event event) {

		Object part = event.getProperty(UIEvents.EventTags.ELEMENT);
		boolean tbr = (boolean) event.getProperty(UIEvents.EventTags.NEW_VALUE);

		if (!(part instanceof MPart)) {
			return;
		}
		// Only a change to not rendered matters, as when the part is closed or hidden; becoming
		// rendered is ignored.
		if (!tbr) {

			String id = ((MPart) part).getElementId();
			EditorHandler handler = handlers.get(id);
			if (handler != null) {
				handler.remove((MPart) part);
			}
		}
	}

}
