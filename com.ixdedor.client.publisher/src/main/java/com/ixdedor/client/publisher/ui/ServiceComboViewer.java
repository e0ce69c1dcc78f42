/*
 * Lists Service objects in a combo, together with an allService entry that it creates itself and
 * returns from getAllService, so callers can add it to the input and compare a selection against
 * it. The sorter and the label provider make the same checks in the same order, so each group
 * sorts to a fixed place and gets a matching name.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.support.ServiceType;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Combo;

public class ServiceComboViewer extends ComboViewer {
	private final Service allService;
	
	public ServiceComboViewer(Combo combo) {
		super(combo);
		
		allService = new Service();
		allService.setName("All Products");
		
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(serviceLabelProvider);
		setSorter(sorter);
	}
	
	public Service getAllService(){
		return allService;
	}
	
	/**
	 * Selects index 0 of the sorted combo, which is allService whenever it is in the input.
	 */
	public void selectFirst(){
		getCombo().select(0);
	}
	
	private ViewerSorter sorter = new ViewerSorter(){

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 == e2)
				return 0;
			return rank(e1) - rank(e2);
		}

		// Ranks allService 0, a PHOTOG-type service 1, ID 1 rank 2, and all others 3; compare
		// subtracts ranks, so a PHOTOG service against a plain service gives 1 - 3 = -2 and the
		// PHOTOG one comes first. Equal ranks compare as 0.
		private int rank(Object e) {
			if (e == allService)
				return 0;
			Service service = (Service) e;
			if ( service.getServiceType() == ServiceType.PHOTOG)
				return 1;
			if (service.getID() == 1)
				return 2;
			else
				return 3;			
		}		
	};
	
	private LabelProvider serviceLabelProvider = new LabelProvider(){

		@Override
		public String getText(Object element) {
			Service service = (Service) element;
			if (service == null)
				return "N/A";
			if (service == allService)
				return service.getName();
			if (service.getServiceType() == ServiceType.PHOTOG)
				return "My Products";
			else if (service.getID() == 1) 
				return "IQ Products";
			else
				return service.getName() + " Products";
		}		
	};
}
