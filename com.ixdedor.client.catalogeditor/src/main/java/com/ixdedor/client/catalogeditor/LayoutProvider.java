/*
 * Looks up one ILayoutProvider contributed through an extension point and keeps it for the life of
 * the process. The first getInstance call reads the extension registry once, and getProvider then
 * returns the cached result. That result is null when nothing is registered, when creating the
 * class fails, or when the created object is not an ILayoutProvider.
 */
package com.ixdedor.client.catalogeditor;

import com.ixdedor.client.common.core.data.catalog.ILayoutProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class LayoutProvider {

	private static final String PROVIDER_FEATURES_EXTENSION_POINT_ID = "com.ixdedor.client.catalogeditor.layoutProvider";
	
	private ILayoutProvider provider = null;
	
	public static LayoutProvider instance;
	
	private LayoutProvider(){
		init(Platform.getExtensionRegistry());
	}
	
	public static LayoutProvider getInstance(){
		if (instance == null)
			instance = new LayoutProvider();
		return instance;
	}
	
	private void init(IExtensionRegistry extensionRegistry)
    {
    	IConfigurationElement[] config = extensionRegistry.getConfigurationElementsFor(PROVIDER_FEATURES_EXTENSION_POINT_ID);
	   
	    if(config.length == 0)// No provider registered, so provider stays null
	    	return;
	    else
	    {
	    	try
	    	{
	    		// Only the first contribution is used; any others are ignored.
	    		Object o = config[0].createExecutableExtension("class");
	    		
	    		if(o instanceof ILayoutProvider)
	    			provider = (ILayoutProvider) o;
	    	}
	    	catch(CoreException e)
	    	{
	    		e.printStackTrace();
	    	}
	    }
    }
	
	public ILayoutProvider getProvider(){
		return provider;
	}
	
}
