/*
 * Keeps one shared list of customer references fetched from the server for a username, and sets up
 * session state for a chosen customer. startLogin registers a new callback. It then either has the
 * callback retry, when the callback has no username, or calls attemptLogin. The result it reports
 * comes from the callback in both cases. attemptLogin swaps in a new list only when the server
 * answers 200 and the body deserializes as JSON; otherwise the earlier list stays.
 * initializeCustomer records the customer ID, fills in the session service if needed, then
 * notifies every login listener.
 */
package com.ixdedor.client.autopublisher;

import com.ixdedor.client.common.core.session.CallbackExtensionLoader;
import com.ixdedor.client.common.core.session.ILoginListener;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.session.LoginListenerExtensionLoader;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.CustomerReference;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AutoPublisherCustomerManager {

	private static AutoPublisherCustomerManager instance = new AutoPublisherCustomerManager();
	
	private List<CustomerReference> customers = new ArrayList<CustomerReference>();
	
	private AutoPublisherCustomerManager() {
		// empty
	}
	
	public static AutoPublisherCustomerManager getInstance() {
		return instance;
	}
	
	public List<CustomerReference> getCustomerList() {
		// Returns the list object held now; a later successful attemptLogin swaps in a new list,
		// so a reference taken earlier keeps the old contents.
		return customers;
	}
	
	public boolean attemptLogin(String username) throws StatusException {
		// MessageFormat puts the username into the URL pattern's placeholder.
		String url = MessageFormat.format(UrlProvider.URL_CUSTOMER_AUTH, username);
		try {
			IQRestHttpResponse response = ServerUtils.doServerGet(url);
			// Any status other than 200 returns false and keeps the previous customer list.
			if(response.getStatusCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			
			ItemSerializerDeserializer serializerDeserializer = 
				ItemSerializerDeserializerRegistry.INSTANCE.getSerializerDeserializer("json");
			
			List<CustomerReference> customerRefs = 
				serializerDeserializer.deserializeList(new IOData(null, null, UrlProvider.URL_PUB_BASE), 
					CustomerReference.class, response.getResponse());
			customers = customerRefs;
		} catch (DeserializeException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}	
	
	public boolean initializeCustomer(String customerID) {
		
		CustomerManager.getInstance().setCustID(customerID);
		IQPrefManager.getInstance(customerID);
		
		IQSessionManager sessionManager = IQSessionManager.getInstance();
		Service service = sessionManager.getService();
		// The session's service is filled from the customer manager only when none is set, so an
		// existing service is kept.
		if (service == null) {
			sessionManager.setService(CustomerManager.getInstance().getMyService());
		}
		
		List<ILoginListener> listeners = LoginListenerExtensionLoader.getListeners();
		// Listeners run only after the customer ID and service are in place.
		for (ILoginListener listener : listeners) {
			listener.loggedIn();
		}
		return true;
	}
	
	public boolean startLogin() throws StatusException {
		boolean success = false;
		
		IQAutoPublisherCallback callback = new IQAutoPublisherCallback();
		CallbackExtensionLoader.setCallback(callback);
		
		if (callback != null) {
			String username = callback.getUsername();
			
			// A null or empty username makes the callback retry instead of contacting the server.
			if (username == null || "".equals(username)) {
				callback.retry();
				success = callback.isSuccess();
			} else {
				this.attemptLogin(username);
				success = callback.isSuccess();
			}
		}
			
		return success;
	}
}
