/*
 * Shows the part whose id is injected under the VIEW_ID name and makes it visible. The call is
 * skipped if the part service or that id is missing.
 */
package com.ixdedor.client.publisher.commands;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class ViewHandler {
	
	static final String VIEW_ID = "com.ixdedor.client.publisher.viewID";
	
	@Execute
	public void execute(EPartService partService, 
			@Named(VIEW_ID)String view) {
		if (partService == null || view == null)
			return;
		partService.showPart(view,
				EPartService.PartState.VISIBLE);
	}
}
