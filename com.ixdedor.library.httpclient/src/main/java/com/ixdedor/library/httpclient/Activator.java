/*
 * Ties the shared HTTP client to the OSGi bundle lifecycle. Start stores the bundle context and
 * creates the shared client, and stop clears the context and closes that client.
 */
package com.ixdedor.library.httpclient;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
    private static BundleContext context;

    static BundleContext getContext() {
        return context;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext bundleContext) throws Exception {
        Activator.context = bundleContext;
        // Builds the shared client when the bundle starts; the returned instance is not kept here.
        HttpClientFactory.getDefaultClient();
        System.out.println("Bundle Started: " + this.getClass().getName());
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext bundleContext) throws Exception {
    	Activator.context = null;
        HttpClientFactory.shutdownClient();
        System.out.println("Bundle Stopped: " + this.getClass().getName());
    }

}
