/*
 * Copy delegate that acts only when init has bound a price sheet editor view; selection changes
 * are ignored.
 */
package com.ixdedor.client.publisher.commands;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class PriceSheetCopyActionDelegate extends PriceSheetActionDelegate {

	@Override
	public void run(IAction action) {
		if (view!=null) {
			System.out.println("copy");
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
