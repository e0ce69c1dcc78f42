/*
 * Gathers the login listeners contributed through the iqLoginListener extension point,
 * instantiating each configured class with its no-argument constructor. The list is built on the
 * first call and cached in a static field; later calls return that same list object, so a change
 * made by one caller is seen by all.
 */
package com.ixdedor.client.common.core.session;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class LoginListenerExtensionLoader {
	
	static List<ILoginListener> listeners = null;

	@SuppressWarnings("unchecked")
	/**
	 * Attempts to load the handler class external use 
	 */
	public static List<ILoginListener> getListeners(){
		
		if(listeners == null){
			
			// Created before scanning so an empty result is cached too and the registry is read
			// only once.
			listeners = new ArrayList<ILoginListener>();
		
			IExtensionPoint ixdeDorHandlerExt = Platform.getExtensionRegistry().getExtensionPoint("com.ixdedor.client.common.core.iqLoginListener");
	     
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
	                    		// Listeners are added in registry order; a class that fails to
	                    		// load or instantiate is printed and left out.
	                    		listeners.add((ILoginListener) clazz.newInstance());
	                    }        	
	                    
	                } catch (ClassNotFoundException e) {
	                    e.printStackTrace();
	                } catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
	            }
	        }
	    	
		}
		
		return listeners;
	}
	

}
