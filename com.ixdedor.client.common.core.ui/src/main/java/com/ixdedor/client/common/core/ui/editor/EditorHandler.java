/*
 * Keeps one workbench part per open item for a single editor kind, keyed by the item's identifier,
 * which is also stored in the part's transient data. The constructor injects services, hides parts
 * of this editor ID already in the model and registers with UIEventHandler, so a part that stops
 * being rendered is dropped through remove. open creates or reactivates a part and initialises its
 * CommonEditor, update rekeys a part, and the close methods hide a part and then forget it, all
 * under the map's lock.
 */
package com.ixdedor.client.common.core.ui.editor;

import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.util.Collection;
import java.util.HashMap;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 
 * @category Super Class - Handlers responsible for managing the Editor
 *           instances.
 * 
 */

public abstract class EditorHandler {

	/**
	 * Transient-data key holding the map key a part was registered under; update and remove read
	 * it back.
	 */
	private final String KEY = "ID";

	@Inject
	EPartService partService;

	@Inject
	IWorkbenchWindow window;

	@Inject
	EModelService modelService;

	@Inject
	MApplication application;

	@Inject
	IEventBroker eventBroker;

	private HashMap<String, MPart> views;

	protected EditorHandler(IEclipseContext context) {

		views = new HashMap<String, MPart>();
		// Must run before partService is used below, since the injected fields are null until
		// then.
		ContextInjectionFactory.inject(this, context);
		Collection<MPart> allParts = partService.getParts();
		for (MPart part : allParts) {
			if (part.getElementId().equals(getEditorID()))
				partService.hidePart(part);
		}

		// Java runs this before subclass fields are initialised, so getEditorID must not depend on
		// them.
		UIEventHandler.getInstance(context).addHandler(getEditorID(), this);
	}

	public abstract String getEditorID();

	public abstract String getFolderID();

	public MPart open(IItem item) {
		synchronized (views) {
			String identifier = null;
			MPart editor = null;
			if (views.containsKey(item.getUniqueIdentifier())) {
				editor = views.get(item.getUniqueIdentifier());
				partService.activate(editor);
			} else {
				try {
					// Items without a usable identifier, e.g. null, "" or "0", are keyed by the
					// current time in milliseconds, so several unsaved items can be open together.
					identifier = item.getUniqueIdentifier();
					if (identifier == null || "".equals(identifier)
							|| (Utils.canConvertToInteger(identifier) && Utils.convertToInteger(identifier) == 0))
						identifier = String.valueOf(System.currentTimeMillis());
					editor = partService.createPart(getEditorID());
					editor.setCloseable(true);
					editor.getTransientData().put(KEY, identifier);
					views.put(identifier, editor);
					MPartStack folder = (MPartStack) modelService.find(getFolderID(), application);
					folder.getChildren().add(editor);
					partService.activate(editor);
				} catch (StatusException e) {
					e.printStackTrace();
					return null;
				}
			}

			// Both branches reach this, so reopening an item initialises the existing editor again
			// with the passed item and calls opened again.
			CommonEditor<IItem> view = (CommonEditor<IItem>) editor.getObject();

			view.init(item);

			view.opened();

			return editor;
		}
	}

	/**
	 * Moves a part to its item's current identifier, e.g. from a generated time key to a stored
	 * ID, but only if its old key is still mapped.
	 */
	public void update(IItem item, MPart part) {
		synchronized (views) {
			String itemId = (String) part.getTransientData().get(KEY);
			if (views.containsKey(itemId)) {
				views.remove(itemId);
				part.getTransientData().put(KEY, item.getUniqueIdentifier());
				views.put(String.valueOf(item.getUniqueIdentifier()), part);
			}
		}
	}

	public void close(String id) {
		synchronized (views) {
			if (views.containsKey(id)) {
				MPart editor = views.get(id);
				partService.hidePart(editor);
				remove(editor);
			}
		}
	}

	public void close(IItem item) {
		close(item.getUniqueIdentifier());
	}

	public void close(MPart part) {
		synchronized (views) {
			partService.hidePart(part);
			remove(part);
		}
	}

	/**
	 * A part without a stored key still gets closed called; an unmapped key is simply ignored.
	 */
	public void remove(MPart part) {
		synchronized (views) {
			String key = (String) part.getTransientData().get(KEY);
			if (key != null) {
				views.remove(key);
			}
			
			if (part.getObject() instanceof CommonEditor) {
				CommonEditor<IItem> view = (CommonEditor<IItem>) part.getObject();
				view.closed();
			}
		}
	}

}
