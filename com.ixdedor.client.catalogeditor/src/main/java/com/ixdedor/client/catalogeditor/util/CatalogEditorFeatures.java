/*
 * Loads the client-specific catalog editor feature set from the Eclipse extension registry and
 * hands it out through a lazily created singleton. The constructor reads the extension point once,
 * so later calls to getInstance reuse the same result.
 */
package com.ixdedor.client.catalogeditor.util;

import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class CatalogEditorFeatures {
    private static final String CLIENT_FEATURES_EXTENSION_POINT_ID = "com.ixdedor.client.catalogeditor.features"; //$NON-NLS-1$
    public static CatalogEditorFeatures instance;

    private ICatalogEditorFeatures features = null;

    private CatalogEditorFeatures() {
        init(Platform.getExtensionRegistry());
    }

    /**
     * The instance is created on the first call; every later call returns that same instance.
     */
    public static CatalogEditorFeatures getInstance() {
        if (instance == null) {
            instance = new CatalogEditorFeatures();
        }
        return instance;
    }

    /*
     * intialize the instance of CatalogEditorFeatures with a feature
     * set specific to the client that has been chosen
     */
    private void init(IExtensionRegistry registry) {
        // Only the first contribution to the extension point is used. If there is none, or its
        // class does not implement ICatalogEditorFeatures, features stays null.
        final IConfigurationElement[] config = registry
            .getConfigurationElementsFor(CLIENT_FEATURES_EXTENSION_POINT_ID);

        if (config.length != 0) {
            try {
                final Object o = config[0].createExecutableExtension("class"); //$NON-NLS-1$
                if (o instanceof ICatalogEditorFeatures) {
                	features = (ICatalogEditorFeatures)o;
                }
            }
            catch (CoreException e) {
                // On a CoreException the stack trace is printed and features stays null.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the client specific feature set, or null if none was registered
     */
    public ICatalogEditorFeatures getFeatures() {
        return features;
    }

}
