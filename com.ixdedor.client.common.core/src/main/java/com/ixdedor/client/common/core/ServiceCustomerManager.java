/*
 * Keeps a client-side cache of a service's customers and runs the server calls that change them as
 * Eclipse jobs. refresh fetches the customer list in the background, swaps the cached list on
 * success and then notifies every registered listener. changeLabAccountID sends one customer to
 * the server but touches neither the cache nor the listeners. One instance is shared through
 * getInstance, and both calls return at once, so results reach callers only through the optional
 * JobChangeAdapter or the listeners.
 */
package com.ixdedor.client.common.core;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.customer.AbstractCustomer;
import com.ixdedor.common.core.data.customer.BasicCustomer;
import com.ixdedor.common.core.data.support.ItemRegistry;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.SerializeException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * This class centralizes modifications to the client-side BasicCustomer objects.
 */
public class ServiceCustomerManager extends AbstractServerManager{
	
	/** all registered listener */
	private List<IServiceCustomerManagerUpdateListener> listeners = new ArrayList<IServiceCustomerManagerUpdateListener>();
	
	/** All cached customers */
	private List<BasicCustomer> customers = new ArrayList<BasicCustomer>();
	
	/** The singleton instance */
	private static ServiceCustomerManager instance;
	
	/**
	 * Gets the singleton instance
	 */
	public static ServiceCustomerManager getInstance(){
		// Created lazily on the first call and then reused by every caller.
		if(instance == null){
			instance = new ServiceCustomerManager();
		}
		return instance;
	}
	
	/**
	 * Gets the cached customers
	 */
	public List<BasicCustomer> getCustomers(){
		// Returns the list itself, not a copy; refresh replaces the field with a new list, so a
		// list obtained earlier keeps the old customers.
		return customers;
	}
	
	/**
	 * Gets the ServiceCustomer with the given ID
	 */
	public BasicCustomer getCustomer(String ID){
		// Linear scan by ID; returns null when no customer matches or when ID is null, since
		// equals(null) is false.
		for(BasicCustomer customer : customers){
			if(customer.getID().equals(ID)){
				return customer;
			}
		}
		return null;
	}
	
	/**
	 * Refreshes the list of customers.
	 * 
	 * @param service The service
	 * @param adapter An optional job change adapter that will be executed on complete
	 */
	public void refresh(final Service service, JobChangeAdapter adapter){
		Job refreshCataloJob = new Job("Loading Customers..."){ //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// Builds the customer collection location by appending a customer-type handle
					// with an empty id to the service handle, then prefixes the catalog base.
					IQRestHttpResponse restResponse = ServerUtils.doServerGetExtended(CommonURLProvider.URL_CATALOG_BASE + service.getItemHandle().append(new ItemHandle(ItemRegistry.INSTANCE.getItemType("customer"),"")).getLocation()); //$NON-NLS-1$ //$NON-NLS-2$
					if(restResponse.getStatusCode() == 200){
						// The cache is replaced only on status 200; any other status falls through
						// to the error status at the end without an exception.
						customers = serializerDeserializer.deserializeList(ioData, BasicCustomer.class, restResponse.getResponse());
						return Status.OK_STATUS;
					}
				} catch(StatusException e){
					return new Status(IStatus.ERROR, "com.ixdedor.client.common.core", "Error loading customers", e); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (DeserializeException e) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.common.core", "Error loading customers", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return new Status(IStatus.ERROR, "com.ixdedor.client.common.core", "Error loading customers"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		if(adapter != null){
			refreshCataloJob.addJobChangeListener(adapter);
		}
		// Listeners are told in done, which runs whether the job succeeded or failed, so they
		// should read getCustomers and not assume it changed.
		refreshCataloJob.addJobChangeListener(new JobChangeAdapter(){
			public void done(IJobChangeEvent event) {
				for(IServiceCustomerManagerUpdateListener listener : listeners){
					listener.handleServiceCustomerManagerUpdated();
				}
			}
		});
		// Returns at once; the adapter and listeners learn the outcome when the job finishes.
		refreshCataloJob.schedule();
	}
	
	/**
	 * Change the Lab Account ID of the given ServiceCustomer.
	 * 
	 * @param service The service
	 * @param customer The customer with the new lab account id
	 * @param adapter An optional job change adapter that will be executed on complete
	 */
	public void changeLabAccountID(final Service service, final AbstractCustomer customer, JobChangeAdapter adapter){
		Job refreshCataloJob = new Job("Updating Lab Account ID..."){ //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// Serializes the whole customer, carrying its new lab account id, as the PUT
					// body.
					String raw = serializerDeserializer.serializeToString(ioData, customer);
					// Here the appended handle is concatenated through its string form, unlike
					// refresh, which uses getLocation.
					IQRestHttpResponse restResponse = ServerUtils.doServerPut(CommonURLProvider.URL_CATALOG_BASE + service.getItemHandle().append(customer.getItemHandle()) + "/labId", raw); //$NON-NLS-1$
					// A non-200 reply yields a WARNING, while the exceptions below yield ERROR, so
					// an adapter can tell the two apart by severity.
					if(restResponse.getStatusCode() != 200){
						return new Status(IStatus.WARNING,  "com.ixdedor.client.common.core", "Failed to update Lab Account ID"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch(StatusException e){
					return new Status(IStatus.ERROR, "com.ixdedor.client.common.core", "Failed to update Lab Account ID", e); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (SerializeException e) {
					return new Status(IStatus.ERROR, "com.ixdedor.client.common.core", "Failed to update Lab Account ID", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Success neither updates the cached customer nor notifies listeners; call refresh
				// to see the change there.
				return Status.OK_STATUS;
			}
		};
		if(adapter != null){
			refreshCataloJob.addJobChangeListener(adapter);
		}		
		refreshCataloJob.schedule();
	}
	
	/**
	 * Listener interface for the ServiceCustomerManager
	 */
	public static interface IServiceCustomerManagerUpdateListener{
		/**
		 * Handles a ServiceCustomerManager update
		 */
		void handleServiceCustomerManagerUpdated();
	}
	
	/**
	 * Adds a new listener. 
	 * 
	 * WARNING: This should always be synchronized on something that is unique to the calling object
	 * if addition of removal will occur occasionally while the UI is loading. When adding or removing,
	 * there is the potential for listeners to be notified after the controls have been disposed. Unique UI
	 * (ex. a dialog display) should be used to synchronize around the addition and removal.
	 */
	public synchronized void addListener(IServiceCustomerManagerUpdateListener listener){
		// Both add and remove lock this manager, so they do not interleave with each other.
		listeners.add(listener);
	}
	
	/**
	 * Removes the given listener.
	 * 
	 * WARNING: This should always be synchronized on something that is unique to the calling object
	 * if addition of removal will occur occasionally while the UI is loading. When adding or removing,
	 * there is the potential for listeners to be notified after the controls have been disposed. Unique UI
	 * (ex. a dialog display) should be used to synchronize around the addition and removal.
	 */
	public synchronized void removeListener(IServiceCustomerManagerUpdateListener listener){
		listeners.remove(listener);
	}


}
