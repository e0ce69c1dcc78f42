/*
 * Opens the catalog editor on the publisher's own catalog. After the base view builds its
 * controls, a background job refreshes the catalog list, takes the first service of type PHOTOG,
 * and finds the catalog whose service handle equals that service's item handle. The editor is then
 * initialised and loaded on the SWT display thread. Publishing refreshes the shared CatalogManager
 * so its cached catalogs reflect the change, and editor handle updates and local saves are
 * switched off.
 */
package com.ixdedor.client.publisher.catalog.features;

import com.ixdedor.client.catalogeditor.ui.CatalogEditorView;
import com.ixdedor.client.catalogeditor.util.CatalogReference;
import com.ixdedor.client.common.core.data.catalog.CatalogManager;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.support.ServiceType;
import com.ixdedor.common.core.data.support.StatusException;

import java.util.List;

import javax.annotation.PostConstruct;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

public class PublisherCatalogEditor extends CatalogEditorView {

	public static final String PUBLISHER_CATALOG_EDITOR_ID = "com.ixdedor.client.publisher.catalogeditor";

	@Override
	@PostConstruct
	public void createPartControl (IEclipseContext context, IWorkbenchWindow window, Composite parent) {
		// The base controls must exist before the job's queued callback runs init on them, so this
		// call comes first.
		super.createPartControl(context, window, parent);
		
		Job job = new Job("Loading My Catalog...") {
			
			@Override
			protected IStatus run (IProgressMonitor monitor) {
				try {
					//first ensure that we have the photographer's catalog
					CatalogManager.getInstance ().refreshSync ();
					
					// refreshSync has finished by this point, so this list reflects the server's
					// current catalogs.
					List<Catalog> catalogs = CatalogManager.getInstance ().getCatalogs();
					List<Service> services = CustomerManager.getInstance().getServices ();
					
					Service myService = null;
					for (Service s : services) {
						if (s.getServiceType () == ServiceType.PHOTOG) {
							myService = s;
							break;
						}
					}
					// If no PHOTOG service or no matching catalog exists, the job still returns OK
					// and the editor is left uninitialised.
					if (myService != null) {
						for (Catalog c : catalogs) {
							// Catalogs with no service handle are skipped, and only the first
							// match is opened.
							if ( (c.getServiceHandle() != null) && c.getServiceHandle().equals (myService.getItemHandle())) {
								final CatalogReference ref = new CatalogReference ();
								ref.setCatalog (c);
								// Job.run executes off the UI thread, so editor work is queued
								// onto the display thread with asyncExec.
								Display.getDefault().asyncExec(new Runnable () {
									public void run () {
										init (ref);
										fetchCatalogAndUpdate ("Loading My Catalog...", false);
									}
								});
								
								break;
							}
						}
					}

					return Status.OK_STATUS;
					
				} catch (StatusException e) {
					// A StatusException from the refresh or lookups ends the job with an ERROR
					// status carrying its message, and no catalog is opened.
					return new Status (IStatus.ERROR, "com.ixdedor.client.common.core", e.getMessage());
				}
			}
		};
		
		job.schedule ();
	}
	
	@Override
	protected void publishPerformed (CatalogReference publishedReference) {
		super.publishPerformed(publishedReference);
		
		//Since we just published a change to our catalog, make sure our singleton refreshes
		CatalogManager.getInstance ().refresh ();
	}
	
	@Override
	protected boolean shouldUpdateEditorHandle () {
		return false;
	}
	
	@Override
	protected boolean supportsLocalSaves () {
		return false;
	}
}
