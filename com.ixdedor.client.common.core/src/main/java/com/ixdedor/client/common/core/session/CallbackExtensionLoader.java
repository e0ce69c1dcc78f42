/*
 * Finds and caches the authentication callback contributed through the iqAuthenticationCallback
 * extension point. getCallback scans every registered extension, loads each configured class from
 * its contributing bundle and instantiates it, storing the result in a static field that later
 * calls return directly; setCallback replaces that field. While the field stays null, each call
 * scans the registry again.
 */
package com.ixdedor.client.common.core.session;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class CallbackExtensionLoader {
	
	static IIQAuthenticationCallback callback = null;

	@SuppressWarnings("unchecked")
	/**
	 * Attempts to load the handler class external use 
	 */
	public static IIQAuthenticationCallback getCallback(){
		
		if(callback == null){
		
			IExtensionPoint ixdeDorHandlerExt = Platform.getExtensionRegistry().getExtensionPoint("com.ixdedor.client.common.core.iqAuthenticationCallback");
	     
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
	                    	
	                    	Constructor[] constructors = clazz.getConstructors();
	                    	            	
		                	// A public constructor taking one String is given the contributing
		                	// bundle's identifier; it runs even when an earlier element already
		                	// produced a callback, so a later element with such a constructor
		                	// replaces it.
		                	for (@SuppressWarnings("rawtypes") Constructor constructor : constructors) {
		                		Class[] parms = constructor.getParameterTypes();
		                		if(parms.length != 0 && parms.length == 1 ){
		                			if(parms[0].getName().equals("java.lang.String")){
		                				callback = (IIQAuthenticationCallback)constructor.newInstance(namespaceIdentifier);
		                			}
		                		}
							}
		                	
		                	// Falls back to the public no-argument constructor only if nothing has
		                	// been created yet.
		                	if(callback == null){
		                		callback = (IIQAuthenticationCallback)clazz.newInstance();
		                	}
	                    }        	
	                    
	                } catch (ClassNotFoundException e) {
	                    // A failing element is printed and skipped, and the scan continues with
	                    // the next one.
	                    e.printStackTrace();
	                } catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
	            }
	        }
	    	
		}
		
		return callback;
	}
	
	public static void setCallback(IIQAuthenticationCallback c){
		// Replaces the cached callback; passing null makes the next getCallback scan the registry
		// again.
		callback = c;
	}
}
