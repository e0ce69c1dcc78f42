/*
 * Finds the context loader class contributed through the iqClientContextLoader extension point and
 * caches it in a static field. It returns the class itself, not an instance, leaving construction
 * to the caller. If nothing loads, the field stays null and every call scans the registry again.
 */
package com.ixdedor.client.common.core.session;

import com.ixdedor.common.core.data.support.IContextLoader;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ClientContextExtensionLoader {
	
	private static Class<? extends IContextLoader> loader = null;

	@SuppressWarnings("unchecked")
	/**
	 * Attempts to load the handler class external use 
	 */
	public static Class<? extends IContextLoader> getLoader(){
		
		if(loader == null){
		
			IExtensionPoint ixdeDorHandlerExt = Platform.getExtensionRegistry().getExtensionPoint("com.ixdedor.client.common.core.iqClientContextLoader");
	     
	        IExtension[] extensions = ixdeDorHandlerExt.getExtensions();
	        
	    	for (IExtension iExtension : extensions) {
	    		
	            String namespaceIdentifier = iExtension.getNamespaceIdentifier();
	            Bundle bundle = Platform.getBundle(namespaceIdentifier);
	            IConfigurationElement[] configurationElements = iExtension.getConfigurationElements();
	            for (IConfigurationElement iConfigurationElement : configurationElements) {
	            	
	                String classFile = iConfigurationElement.getAttribute("class");
	                try {
	                    Class<?> clazz = bundle.loadClass(classFile);
	                    
	                    if(clazz != null){
	                    	
	                    		// Each loadable class overwrites the previous one, so the last
	                    		// element in registry order wins; the generic cast is erased at
	                    		// runtime, so a class that is not an IContextLoader surfaces only
	                    		// where it is used.
	                    		loader = (Class<? extends IContextLoader>) clazz;
	                    }        	
	                    
	                } catch (ClassNotFoundException e) {
	                    e.printStackTrace();
	                } catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
	            }
	        }
	    	
		}
		
		return loader;
	}
	

}
