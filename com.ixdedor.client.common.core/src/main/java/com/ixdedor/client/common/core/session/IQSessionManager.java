/*
 * Keeps one process-wide session: a lazily created HTTP client carrying the plugged-in
 * authentication callback, a lazily created server data provider and the current service.
 * getInstance, getHttpClient, getServerDataProvider and close all synchronize on the shared LOCK,
 * so these calls never run at the same time; close shuts the client and drops the instance, so the
 * next getInstance starts a fresh session.
 */
package com.ixdedor.client.common.core.session;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.library.httpclient.HttpClientFactory;

import java.io.IOException;
import java.net.URI;

import org.apache.http.auth.AuthScope;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;

public class IQSessionManager {

	private IIQAuthenticationCallback callback;
	private CloseableHttpClient client;
	private ServerDataProvider dataProvider;
	private Service service;
	private static IQSessionManager instance;
		
	public static Object LOCK = new Object();
	
	public IIQAuthenticationCallback getCallback() {
		
		if(callback == null){
			// Loads through the extension loader on first use; while it finds nothing, each call
			// asks again.
			callback	= CallbackExtensionLoader.getCallback();
		}
		
		return callback;
	}
	
	public static IQSessionManager getInstance(){
		
		synchronized(LOCK) {
			
			if(instance == null){
				instance = new IQSessionManager();
			}
			
			return instance;
		}
	}
	
	public CloseableHttpClient getHttpClient(){
		
		synchronized(LOCK) {
			
			// The client is built once. With a callback, it answers an authentication challenge
			// from the server's own hosts, and only those, with that callback's credentials.
			if(client == null){
				IIQAuthenticationCallback callback = getCallback();
				if(callback != null){
					
					BasicCredentialsProvider credProvider = new BasicCredentialsProvider();
					for(String url : new String[]{CommonURLProvider.URL_CATALOG_BASE, CommonURLProvider.URL_CATALOG_BASE_READ, CommonURLProvider.URL_PUB_BASE,
							CommonURLProvider.URL_PUB_BASE_READ, CommonURLProvider.URL_PUBLISH_SERVICE, CommonURLProvider.URL_ORDER_INVOICE_SERVICE}){
						URI uri = URI.create(url);
						if(uri.getHost() != null){
							// A URL without an explicit port gives -1, which AuthScope treats as
							// any port on that host.
							credProvider.setCredentials(new AuthScope(uri.getHost(), uri.getPort()), callback);
						}
					}
					client = HttpClientFactory.createClient(credProvider);
				}else{
					client = HttpClientFactory.createClient();
				}
			}
			
			return client;
		}
	}
	
	public void close() throws IOException{
		
		synchronized(LOCK) {
			if(client != null){
				client.close();
			}
	
			this.client = null;
			this.service = null;
			this.dataProvider = null;
			// A later getInstance returns a new manager whose callback is fetched again from the
			// extension loader.
			instance = null;
		}
	}
	
	public ServerDataProvider getServerDataProvider() throws StatusException{	
		
		synchronized(LOCK) {
			if(dataProvider == null){			
				try {
					dataProvider = new ServerDataProvider();
				} catch (DeserializeException e) {
					// A failed construction leaves the field null, so the next call tries again.
					throw new StatusException(StatusException.StatusExceptionCode.BAD_REQUEST,e);
				}
			}
			
			return dataProvider;
		}
	}
	
	public boolean shouldLoadDataProvider(){
		return true;
	}
	
	public String getUsername(){
		// Reads the field directly, so this is null until getCallback or getHttpClient has loaded
		// a callback.
		if(callback != null){
			return callback.getUserPrincipal().getName();
		}
		
		return null;
	}
	
	public Service getService() {
	
		return service;
	}


	public void setService(Service service) {
		this.service = service;
	}

}
