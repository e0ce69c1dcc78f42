/*
 * Picks the Service to use from those the server data provider reports, asking the user only when
 * needed. With a filter class, a single match is returned directly and no match returns null; with
 * several matches or no filter, ServiceSelectionDialog is shown and its selection is returned, or
 * null on cancel.
 */
package com.ixdedor.client.common.core.ui.auth;

import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.support.StatusException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class ServicesUtils {
	public static Service getServiceFromSelection(Class<?> filter) throws StatusException {
		Service service;
		IQSessionManager sessionManager = IQSessionManager.getInstance();
		List<Service> deployedServices = sessionManager.getServerDataProvider().getServices();
		if(filter != null) {
			List<Service> filteredService = new ArrayList<Service>();
			for (Service s : deployedServices) {
				if(filter.isInstance(s))
					filteredService.add(s);
			}
			
			// Two or more matches fall through to the dialog, which gets the full list and applies
			// the same filter itself.
			if(filteredService.size() == 1)
				return filteredService.get(0);
			else if(filteredService.size() == 0)
				return null;
		}
		
		// With no filter the dialog is shown even when only one service or none exists.
		ServiceSelectionDialog dialog = new ServiceSelectionDialog(Display.getDefault().getActiveShell(), 
				deployedServices, filter);
		
		int ret = dialog.open();
		if (ret == IDialogConstants.OK_ID) {
			service = dialog.getServiceSelection();			
		} else {
			return null;
		}
		return service;
	}
	
	public static Service getServiceFromSelection() throws StatusException {
		return getServiceFromSelection(null);
	}
}
