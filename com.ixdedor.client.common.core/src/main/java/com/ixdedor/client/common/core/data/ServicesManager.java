package com.ixdedor.client.common.core.data;

import com.ixdedor.client.common.core.AbstractServerManager;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.support.StatusException;

import java.util.List;

/**
 * @Summary Singleton class that holds the list of services.
 * 
 * 
 */
public abstract class ServicesManager extends AbstractServerManager {

    protected List<Service> services = null;
    /**
     * Set only through setInstance by a subclass; getServiceManager throws until then.
     */
    private static ServicesManager instance = null;

    protected static void setInstance(ServicesManager instance) {

        ServicesManager.instance = instance;
    }

    public static ServicesManager getServiceManager() {
        if (instance == null) {
            throw new IllegalStateException("Services Manager not initialized.");
        }
        return instance;
    }

    /**
     * Ask the manager to fetch service list from server.
     * 
     * @throws StatusException
     */
    protected abstract void fetchServices() throws StatusException;

    /**
     * Summary: Returns the services, fetching them from the server if none
     * are loaded yet.
     * 
     * @return
     */
    public List<Service> getServices() {
        // An empty list counts as not loaded, so every call refetches while the server returns
        // none. A fetch failure is printed and the current list, possibly null, is returned.
        if (services == null || services.isEmpty()) {
            try {
                fetchServices();
            } catch (StatusException e) {
                e.printStackTrace();
            }

        }
        return services;
    }
    
    /**
     * Returns the first service with a matching ID, or null when the list is null or holds no
     * match.
     */
    public Service getService(int serviceID){
    	List<Service> ss = getServices();
    	if (ss != null){
    		for (Service s: ss){
    			if (s.getID() == serviceID){
    				return s;
    			}
    		}
    	}
    	return null;
    }
}
