/*
 * Holds the session's customer ID and username, and a Customer record that is loaded lazily. It
 * also supplies the customer's service list through the inherited services machinery. The customer
 * ID is the key for every customer URL built here and in CustomDataSpecManager; changing it drops
 * the cached Customer. Loading and updating the customer run as Eclipse jobs, but the caller joins
 * them, so getCustomer and updateCustomer block the calling thread until the request finishes.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.data.ServicesManager;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.jobs.CustomerImageUpload;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.lab.support.ServiceType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.SerializeException;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CustomerManager extends ServicesManager {
	
	private static CustomerManager instance;

	public static CustomerManager getInstance() {
		if (instance == null) {
			instance = new CustomerManager();
		}
		return instance;
	}

	private String custID;
	private String currentUser;
	private Customer customer;
	

	/**
	 * Passes itself to the inherited setInstance, so the object created by getInstance is also the
	 * one registered with the base class.
	 */
	private CustomerManager() {
		super();
		custID = null;
		customer = null; 
		
		setInstance(this);
	}

	public String getCustID() {
		return custID;
	}

	/**
	 * Clearing the cached Customer makes the next getCustomer call load the record for the new ID.
	 */
	public void setCustID(String custID) {
		this.custID = custID;
		customer = null;
		
	}
	
	public void setCurrentUser(String username) {
		this.currentUser = username;
	}
	
	public String getCurrentUser() {
		return currentUser;
	}

	public Customer getCustomer() {
		return getCustomer(false);
	}
	
	/**
	 * Reloads when asked to or when nothing is cached, and blocks until the load job ends. If the
	 * join is interrupted, the trace is printed and whatever is cached is returned, possibly null.
	 */
	public Customer getCustomer(boolean refresh) {
		if (refresh || customer == null) {
			try {
				reloadCustomer();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 
		return customer;
	}
	
	/**
	 * Fills the inherited services list if it is still null, then returns the first PHOTOG
	 * service, or null when there is none or no list could be loaded.
	 */
	public Service getMyService() {
		if (services == null) getServices();
		if (services != null) {
			List<Service> services = getServices();
			for (Service service : services) {
				if (service.getServiceType() == ServiceType.PHOTOG) {
					return service;
				}
			}
		}
		return null;
	}

	/**
	 * Does nothing until a customer ID is set, and a non-200 response leaves the services list
	 * unchanged. Loaded services are sorted with matchSort so that PHOTOG services rank first.
	 */
	protected void fetchServices() throws StatusException {
		if (custID != null) {
			try {
				String url = MessageFormat.format(UrlProvider.URL_SERVICE, getCustID());
				IQRestHttpResponse response = ServerUtils.doServerGet(url);
				if (response.getStatusCode() == 200) {
					services = (List<Service>)serializerDeserializer.deserializeList(ioData, Service.class, response.getResponse());
					Collections.sort(services, matchSort);	
				}
			} catch (DeserializeException e) {
				throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE, "Failed to load Catalogs", e);
			}

		}

	}

	/**
	 * The job always reports OK. A 200 response replaces the cached customer and any other
	 * response clears it. Exceptions are only printed, leaving the previous customer in place.
	 */
	private void reloadCustomer() throws InterruptedException {
		Job customerLoadJob = new Job("Loading Customer Information") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String url = MessageFormat.format(UrlProvider.URL_CUSTOMER_ID, custID);
					IQRestHttpResponse response = ServerUtils.doServerGetExtendedNested(url);
					if (response != null && response.getStatusCode() == 200) {
						customer = serializerDeserializer.deserialize(ioData, Customer.class, response.getResponse());
					} else {
						customer = null;
					}
				} catch (DeserializeException e) {
					e.printStackTrace();
				} catch (StatusException e) {
					e.printStackTrace();
				}

				return Status.OK_STATUS;
			}
		};
		customerLoadJob.schedule();
		customerLoadJob.join();
	}

	/**
	 * Edits c in place before sending it. An empty logo becomes null. An existing local logo path
	 * is replaced by "logo" plus its file extension, and the path is kept for upload. A non-200
	 * PUT returns WARNING with the response body, and exceptions return ERROR. The result is the
	 * job's status once the join returns.
	 */
	public IStatus updateCustomer(final Customer c) throws InterruptedException {
		Job customerUpdateJob = new Job("Updating Customer Information") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String logo = null;
					if (c.getLogo() != null) {
						if ("".equals(c.getLogo())) {
							c.setLogo(null);
						} else if (!c.getLogo().startsWith("http")) {
							// a local logo file is renamed on the server and uploaded after the update
							File imageFile = new File(c.getLogo());
							if (imageFile.exists()) {
								logo = c.getLogo();
								c.setLogo("logo"+IQUtils.getFileExtention(logo));
							}
						} 
					}

					String url = MessageFormat.format(UrlProvider.URL_CUSTOMER_ID, custID);
					IQRestHttpResponse response = ServerUtils.doServerPut(url, serializerDeserializer.serializeToString(ioData, c), "application/json; charset=UTF-8", null);
					if (response.getStatusCode() != 200) {
						return new Status(IStatus.WARNING, "com.ixdedor.client.publisher", response.getResponse());
					}
					// The upload is scheduled only after the PUT has succeeded and is not joined,
					// so this method can return before the logo file reaches the server.
					if (logo != null) {
						File imageFile = new File(logo);
						if (imageFile.exists()) {
							CustomerImageUpload logoUploadJob = new CustomerImageUpload("Uploading Customer Logo...", imageFile, c.getLogo());
							logoUploadJob.schedule();
						}
					}
				} catch (StatusException e) {
					e.printStackTrace();
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
				} catch (SerializeException e) {
					e.printStackTrace();
					return new Status(IStatus.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
				}

				return Status.OK_STATUS;
			}
		};
		customerUpdateJob.schedule();
		customerUpdateJob.join();
		return customerUpdateJob.getResult();
	}

	/**
	 * Ranks any PHOTOG service ahead of a non-PHOTOG one and treats all other pairs as equal.
	 */
	Comparator<Service> matchSort = new Comparator<Service>() {
		@Override
		public int compare(Service s1, Service s2) {
			// Photographer service first
			if (s1.getServiceType() == ServiceType.PHOTOG) return -1;
			else if (s2.getServiceType() == ServiceType.PHOTOG) return 1;
			// anything else
			return 0;
		}

	};


}
