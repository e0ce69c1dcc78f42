/*
 * Reads the ixdedorProduct extension point once, creates each contribution's class attribute as an
 * IProduct, and serves that list through a single instance created on first use. Contributions
 * whose class cannot be created are logged and left out, so the list can be shorter than the
 * number of elements.
 */
package com.ixdedor.client.application;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 *
 * This class loads all extension point elements that have registered against our defined IProduct
 * extension point. 
 * 
 */
public class CustomProductExtensionReader {

    /**
     * Public and not final, so the value it holds when the instance is first built decides which
     * extension point is read.
     */
    public static String id = "ixdedorProduct";
    private List<IProduct> products = new ArrayList<IProduct>();

    private static CustomProductExtensionReader reader = null;

    private CustomProductExtensionReader() {

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // Full id: com.ixdedor.client.application.ixdedorProduct.
        IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ixdedor.client.application." + id);
        IConfigurationElement[] configElements = extensionPoint.getConfigurationElements();

        for (IConfigurationElement e : configElements) {
            try {
                IProduct product = (IProduct) e.createExecutableExtension("class");
                products.add(product);
            } catch (CoreException ex) {
                Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.ixdedor.client.application", ex.getMessage(), ex));
            }
        }

    }

    public static CustomProductExtensionReader getInstance() {
        // The instance is built on the first call and later calls reuse the same list, so
        // contributions added to the registry afterwards are not seen.
        if (reader == null) {
            reader = new CustomProductExtensionReader();
        }
        return reader;
    }

    public List<IProduct> getProducts() {
        // Returns the shared list itself, not a copy.
        return products;
    }

}
