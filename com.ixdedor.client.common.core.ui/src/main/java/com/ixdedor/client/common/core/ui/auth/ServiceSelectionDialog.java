/*
 * Lets the user pick one Service from a list, optionally limited to instances of a given class.
 * The content provider returns the services list, the label provider renders each as its ID and
 * name, and a viewer filter drops elements not matching the filter class. On OK the first selected
 * element is kept, and getServiceSelection returns it after open; it stays null on cancel or with
 * nothing selected.
 */
package com.ixdedor.client.common.core.ui.auth;

import com.ixdedor.common.core.data.Service;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ServiceSelectionDialog extends TitleAreaDialog {

	private List<Service> services;
	private ListViewer viewer;
	private Service serviceSelection;
	/**
	 * Null means every service is shown.
	 */
	private Class<?> filter;
	
	public ServiceSelectionDialog(Shell parentShell, List<Service> services, Class<?> filter) {
		super(parentShell);
		this.services = services;
		this.filter = filter;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Service Selection");
		setMessage("Select a service from the list below that should be used.");
		
		Composite parentArea = (Composite) super.createDialogArea(parent);
		
		Composite main = new Composite(parentArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(10, 10, 0, 0).applyTo(main);
		
		Label l = new Label(main, SWT.NONE);
		l.setText("Available Services:");
		
		viewer = new ListViewer(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getList());
		
		viewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			@Override
			public void dispose() {
			}
			
			@Override
			public Object[] getElements(Object inputElement) {
				// The input object is ignored; elements always come from the list given to the
				// constructor, or none if it was null.
				if (services != null) {
					return services.toArray();
				}
				return new Object[0];
			}
		});
		
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Service) {
					Service service = (Service) element;
					// The # pattern prints the ID without grouping separators: ID 1234 with name
					// Billing shows as "Service 1234: Billing".
					return MessageFormat.format("Service {0,number,#}: {1}", service.getID(), service.getName());
				}
				return "";
			}
		});
		
		viewer.setFilters(new ViewerFilter[] {
			new ViewerFilter() {
				
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					// Services that are not instances of the filter class are hidden here, even
					// when the caller passed an unfiltered list.
					if(filter == null)
						return true;
					else if((filter != null) && filter.isInstance(element))
						return true;
					
					return false;
				}
			}
		});
		

		
		// Any non-null input makes the viewer call getElements; its value is not used.
		viewer.setInput(new Object());
		
		return parentArea;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("IxdeDor Service Selection");
	}

	@Override
	protected void okPressed() {
		// getFirstElement is null for an empty selection, so OK without choosing leaves
		// serviceSelection null.
		IStructuredSelection s = (IStructuredSelection) viewer.getSelection();
		if (s != null) {
			serviceSelection = (Service) s.getFirstElement();
		}
		super.okPressed();
	}

	public Service getServiceSelection() {
		return serviceSelection;
	}
}
