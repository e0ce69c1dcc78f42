/*
 * Base class for products contributed through the product extension point. It fixes the
 * application id and leaves the update site, workspace root and version to subclasses.
 */
package com.ixdedor.client.application;

import org.eclipse.core.runtime.IProduct;

public abstract class AbstractIxdeDorProduct implements IProduct {

    @Override
    public String getApplication() {
        return "com.ixdedor.client.application.application";
    }
    
    public abstract String getCurrentUpdateSiteURL();
    
    public abstract String getWorkspaceRoot();

    public abstract String getCurrentVersion();
    
    
}
