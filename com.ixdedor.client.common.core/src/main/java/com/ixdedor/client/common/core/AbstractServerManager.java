/*
 * Gives each server manager subclass a shared IOData tied to the catalog base URL and the JSON
 * serializer, both fixed once in the constructor for the subclass's requests.
 */
package com.ixdedor.client.common.core;

import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

/**
 * This abstract class defines some basic fields used by all server managers
 */
public abstract class AbstractServerManager {
	
	/**
	 * The standard ioData for catalog operations
	 */
	protected final IOData ioData;
	
	/**
	 * The standard serializerDeserializer for catalog operations
	 */
	protected final ItemSerializerDeserializer serializerDeserializer;
	
	/**
	 * Default Constructor
	 */
	protected AbstractServerManager(){
		// Reading URL_CATALOG_BASE loads CommonURLProvider first, so this captures the value left
		// after its server lookup.
		ioData = new IOData(null, null, CommonURLProvider.URL_CATALOG_BASE);
		serializerDeserializer = ItemSerializerDeserializerRegistry.INSTANCE.getSerializerDeserializer("json");
	}
}
