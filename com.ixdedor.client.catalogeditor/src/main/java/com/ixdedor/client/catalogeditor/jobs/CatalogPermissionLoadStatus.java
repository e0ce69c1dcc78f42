/*
 * Carries the catalog permissions loaded by a job back to its caller as an OK "Loaded" status
 * under the catalog editor plugin ID. Only the list constructor stores results; the other
 * constructors mirror Status and leave getResults returning null.
 */
package com.ixdedor.client.catalogeditor.jobs;

import com.ixdedor.common.core.data.lab.support.CatalogPermission;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CatalogPermissionLoadStatus extends Status {

    private List<CatalogPermission> results = null;
    
    public CatalogPermissionLoadStatus(List<CatalogPermission> results) {
        super(IStatus.OK, "com.ixdedor.client.catalogeditor", "Loaded"); //$NON-NLS-1$
        this.results = results;
    }
    
    public CatalogPermissionLoadStatus(int severity, String pluginId, int code, String message, Throwable exception) {
        super(severity, pluginId, code, message, exception);
    }

    public CatalogPermissionLoadStatus(int severity, String pluginId, String message, Throwable exception) {
        super(severity, pluginId, message, exception);
    }

    public CatalogPermissionLoadStatus(int severity, String pluginId, String message) {
        super(severity, pluginId, message);
    }
    
    /**
     * Returns the list passed to the constructor as is; callers should check severity before
     * relying on it.
     */
    public List<CatalogPermission> getResults() {
        return results;
    }
}
