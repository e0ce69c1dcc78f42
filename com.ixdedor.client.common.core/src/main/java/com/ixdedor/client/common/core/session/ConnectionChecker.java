/*
 * Probes the server's health-check endpoints with a client created for this call and reports true
 * only if each probed endpoint answers 200. The catalog check is required; the publisher check
 * runs only when its URL is set and the catalog check passed.
 */
package com.ixdedor.client.common.core.session;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.library.httpclient.HttpClientFactory;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnectionChecker{

	public static boolean checkIQConnection(){

		CloseableHttpClient client = HttpClientFactory.createClient();
		try{
						
			boolean res = true;
			
			   if(CommonURLProvider.URL_CATALOG_HEALTH_CHECK != null){
				    HttpGet method = new HttpGet(CommonURLProvider.URL_CATALOG_HEALTH_CHECK);
				    HttpResponse response;
					response = client.execute(method);
					int httpStatus = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					// Consuming the body releases the connection so the same client can run the
					// second request.
					EntityUtils.consume(entity);
					
					if(httpStatus != HttpStatus.SC_OK){
						return false;
					}
					
				    if(CommonURLProvider.URL_PUBLISHER_HEALTH_CHECK != null){
				    	method = new HttpGet(CommonURLProvider.URL_PUBLISHER_HEALTH_CHECK);
				    	response = client.execute(method);
				    	httpStatus = response.getStatusLine().getStatusCode();
				    	entity = response.getEntity();
				    	EntityUtils.consume(entity);
				    	
						if(httpStatus != HttpStatus.SC_OK){
							return false;
						}
				    }
			   }else{
				   // Without a catalog URL there is nothing to probe, which counts as not
				   // connected.
				   return false;
			   }
				  
			
			return res;
		}catch (ClientProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		}finally{
			// The client is closed on every path; a failure while closing is ignored so the result
			// stands.
			try {
				client.close();
			} catch (IOException e) {
			}
		}

	}

}
