/*
 * Saves dirty e4 parts, asking the user first when confirm is set, and does the save by invoking
 * the part object's @Persist method through context injection. A part whose object is a
 * CommonEditor reporting errors is not offered a save: the user is asked whether to fix the errors
 * instead. saveParts asks about every part before saving any. A single CANCEL aborts the whole
 * batch, and saving stops at the first part that fails.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.editor.CommonEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.InjectionException;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.ISaveHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class PublisherSaveHandler implements ISaveHandler {
	@Override
	public boolean save(MPart dirtyPart, boolean confirm) {
		if(confirm) {
			// YES goes on to persist. NO returns true, so the part counts as handled without being
			// saved. CANCEL returns false.
			switch (promptToSave(dirtyPart)) {
			case YES:
				break;
			case NO:
				return true;
			case CANCEL:
				return false;
			}
		}
		Object client = dirtyPart.getObject();
		try {
			// Any injection or runtime exception from the @Persist method is swallowed and
			// reported only as a false result.
			ContextInjectionFactory.invoke(client, Persist.class, dirtyPart.getContext());
			return true;
		}
		catch (InjectionException e) {
		}
		catch (RuntimeException e) {
		}
		return false;
	}
	
	@Override
	public boolean saveParts(Collection<MPart> dirtyParts, boolean confirm) {
		if (confirm) {
			// The copy keeps index i aligned with decisions[i]. For example, parts [A, B, C] with
			// decisions [YES, NO, YES] save A and then C; if A fails, C is not tried and false is
			// returned.
			final List<MPart> dirtyPartsList = Collections
					.unmodifiableList(new ArrayList<>(dirtyParts));
			final Save[] decisions = promptToSave(dirtyPartsList);
			for (Save decision : decisions) {
				if (decision == Save.CANCEL) {
					return false;
				}
			}
			for (int i = 0; i < decisions.length; i++) {
				if (decisions[i] == Save.YES) {
					if (!save(dirtyPartsList.get(i), false)) {
						return false;
					}
				}
			}
			return true;
		}
		for (MPart part : dirtyParts) {
			if (!save(part, false)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public ISaveHandler.Save promptToSave(MPart dirtyPart) {
		if (dirtyPart.getObject() != null && dirtyPart.getObject() instanceof CommonEditor) {
			final boolean containsError = ((CommonEditor)dirtyPart.getObject()).containsError();
			if (containsError) {
				// Answering yes (to fix the errors) gives CANCEL, which aborts the save. Answering
				// no gives NO, leaving the part unsaved.
				return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Save", "\"" + dirtyPart.getLabel() + "\" can not be saved due to errors. Would you like to fix the errors?") ?
						ISaveHandler.Save.CANCEL : ISaveHandler.Save.NO;
			}
		}
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Save", "Would you like to save \"" + dirtyPart.getLabel() + "\"") ?
				ISaveHandler.Save.YES : ISaveHandler.Save.NO;
	}
	
	@Override
	public ISaveHandler.Save[] promptToSave(Collection<MPart> dirtyParts) {
		final List<MPart> parts = new ArrayList<MPart>(dirtyParts);
		final ISaveHandler.Save[] decisions = new ISaveHandler.Save[parts.size()];
		// One dialog per part in collection order. There is no early exit on CANCEL, so every
		// dialog is shown.
		for (int i = 0; i < decisions.length; i++) {
			decisions[i] = promptToSave(parts.get(i));
		}
		return decisions;
	}
}
