/*
 * Keeps a Catalog only when the number in its item handle's "service" identifier equals the
 * current service's ID. Elements that are not catalogs pass, and so does everything when no
 * service is set or the allService marker is current.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Catalog;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ServiceCatalogViwerFilter extends ViewerFilter {

	private Service currentService;
	private final Service allService;
	
	public ServiceCatalogViwerFilter(Service allService){
		this.allService = allService;
	}
	
	public void setService(Service service) {
		currentService =service;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if ( element instanceof Catalog && currentService != null){
			if (currentService == allService){
				return true;
			}
			Catalog cat = (Catalog) element;
			try {
				int serviceID =Integer
				.parseInt(cat.getItemHandle().
						  getIdentifierForURI("service"));
				if (serviceID != currentService.getID() ){
					return false;
				}

			} catch (NumberFormatException ex) {
				// A non-numeric identifier is printed and the catalog is kept.
				ex.printStackTrace();
			}
		}
		return true;
	}

}
