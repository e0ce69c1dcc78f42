/*
 * Saves the bound price sheet editor view with a NullProgressMonitor, so no progress is shown;
 * nothing happens if no such view was bound.
 */
package com.ixdedor.client.publisher.commands;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class PriceSheetSaveActionDelegate extends PriceSheetActionDelegate {

	@Override
	public void run(IAction action) {
		if (view!=null) {
			view.doSave(new NullProgressMonitor());
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
