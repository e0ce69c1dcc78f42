/*
 * Supplies catalog data for the publisher client. fetchCatalogs loads the current customer's
 * catalog list over HTTP and links each catalog to its service, while fetchEntireCatalog hands
 * full catalog loads to the session's ServerDataProvider. init installs the given instance as the
 * shared CatalogManager only if none is set yet.
 */
package com.ixdedor.client.publisher.utils.server;

import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.client.common.core.data.catalog.CatalogManager;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;

import java.net.HttpURLConnection;
import java.text.MessageFormat;

public class PublisherCatalogManager extends CatalogManager {
	
	private ServerDataProvider serverDataProvider;
	
	/**
	 * A later call, once any manager is installed, is ignored.
	 */
	public static void init(PublisherCatalogManager manager) {
		if ( getInstance()==null ) {
			CatalogManager.init(manager);
		}
	}

	@Override
	protected void fetchCatalogs() throws StatusException {
		
		try {
			String url = MessageFormat.format(UrlProvider.URL_CATALOG, CustomerManager.getInstance().getCustID());
			IQRestHttpResponse response = ServerUtils.doServerGet(url);
			// A non-200 status leaves the inherited catalogs field unchanged and raises no error.
			if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				catalogs = serializerDeserializer.deserializeList(ioData, Catalog.class, response.getResponse());
				for ( Catalog c : catalogs ) {
					// Each catalog's parent handle becomes the Service-level prefix of its own
					// handle; a catalog with no handle or no service level keeps its parent.
					if ( c.getItemHandle()!=null ) {
						IItemHandle serviceHandle = c.getItemHandle().getHandleUpTo(Service.ITEM_TYPE.getItemTypeURI());
						if ( serviceHandle!=null) {
							c.setParentHandle(serviceHandle);
						}
					}
				}
			}
		} catch (DeserializeException e) {
			// Malformed response data surfaces as a BAD_RESPONSE StatusException, so callers deal
			// with one exception type.
			throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE, "Failed to load Catalogs", e);
		}

	}

	private ServerDataProvider getServerDataProvider() throws StatusException {
		// Fetched from the session manager on first use and reused on later calls.
		if ( serverDataProvider==null ) {
			IQSessionManager sessionManager = IQSessionManager.getInstance();
			serverDataProvider = sessionManager.getServerDataProvider();
		}
		return serverDataProvider;
	}

	@Override
	protected Catalog fetchEntireCatalog(Service service, int id) throws StatusException, DeserializeException {
		ServerDataProvider provider = getServerDataProvider();
		return provider.fetchEntireCatalog(id, service);
		
	}

	

}
