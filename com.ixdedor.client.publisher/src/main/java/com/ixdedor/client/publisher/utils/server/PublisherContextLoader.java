/*
 * Resolves GalleryConfig and CustomDataSpec contexts from their client-side managers and leaves
 * every other request to ServerContextLoader.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.data.ServerContextLoader;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.publisher.common.core.CustomDataSpec;

public class PublisherContextLoader extends ServerContextLoader {

	public PublisherContextLoader(String location) {
		super(location);
	}

	@Override
	public <T> T getLoadedContext(Class<T> contextClass, String customerID, IItemHandle handle) throws StatusException {
		
		// Both the requested class and the handle's item type must match, compared by reference;
		// the handle's identifier is converted to an int id, so "7" asks the manager for entry 7.
		if (contextClass == GalleryConfig.class && handle.getItemType() == GalleryConfig.ITEM_TYPE) {
			return (T)GalleryConfigManager.getInstance().getGalleryConfig(Utils.convertToInteger(handle.getIdentifier()).intValue());
		}
		else if ( contextClass==CustomDataSpec.class && handle.getItemType()==CustomDataSpec.ITEM_TYPE ) {
			return (T)CustomDataSpecManager.getInstance().getSpec(Utils.convertToInteger(handle.getIdentifier()).intValue());
		}
		return super.getLoadedContext(contextClass, customerID, handle);
	}
	
}
