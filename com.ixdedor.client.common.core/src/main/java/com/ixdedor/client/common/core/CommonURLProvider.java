/*
 * Holds the REST base URLs and URL patterns the client uses, and fills them once at class load
 * from a URL-list document fetched over HTTP. The static block takes the provider URL from a
 * command-line override or the built-in default, fetches it, and overwrites each base field that
 * the response supplies, keeping the defaults for the rest. Static initializers run in textual
 * order, so the final pattern constants declared below the block are built from the values after
 * that lookup. The read URLs declared above it copied the defaults before it ran.
 */
package com.ixdedor.client.common.core;

import com.ixdedor.common.core.utils.RestUrls;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.library.httpclient.HttpClientFactory;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.Platform;

public class CommonURLProvider {
	
	private static final String REST_OVERRIDE_FLAG = "-iqRestServer"; //$NON-NLS-1$
	public static final String URL_PROVIDER = "http://api.service.example/catalog/rest/url"; //$NON-NLS-1$
	
	/** The base url for catalog operations. It is used in conjunction with URL_CONSTANTS, etc. */
	public static String URL_CATALOG_BASE = "http://api.service.example/catalog/rest/"; //$NON-NLS-1$
	
	/** The base url for publish operations. It is used in conjuntion with URL_PUBLISH_SERVICE  **/
	public static String URL_PUB_BASE = "http://api.service.example/publisher/rest/"; //$NON-NLS-1$
	
	/** The base url for catalog read operations. **/
	public static String URL_CATALOG_BASE_READ = URL_CATALOG_BASE;
	
	/** The base url for publisher read operations. */
	public static String URL_PUB_BASE_READ = URL_PUB_BASE;
	
	/** The base link used to get canvas data and connect the designer to the publishing server */
	public static String URL_PUBLISH_SERVICE = ""; //$NON-NLS-1$

	/** The base link used to get invoice information about an order portion*/
	public static String URL_ORDER_INVOICE_SERVICE = ""; //$NON-NLS-1$
	
	/** base link for gallery images */
	public static String URL_GALLERY_IMAGE = ""; //$NON-NLS-1$
	
	/** A base link that may be used to get resources for a product */
	public static String URL_CATALOG_RESOURCE = ""; //$NON-NLS-1$
	
	/** Server url for publisher health check ping */
	public static String URL_PUBLISHER_HEALTH_CHECK = null;
	
	/**  Server url for catalog server health check ping **/
	public static String URL_CATALOG_HEALTH_CHECK = null;
		
	static{
		try{
			// A valid -iqRestServer argument takes precedence; null means the flag was not given
			// or its value was not a URL.
			String url_provider=getOverrideRestUrl();
			if(url_provider==null){
				url_provider=URL_PROVIDER;
			}
			CloseableHttpClient httpClient = HttpClientFactory.createClient();
			HttpGet provider = new HttpGet(url_provider);
			HttpResponse response = httpClient.execute(provider);
			int httpStatus = response.getStatusLine().getStatusCode();	
			// Only 200 or 201 responses are applied; any other status leaves every field at its
			// default, and the client is still shut down below.
			if (httpStatus == 200 || httpStatus == 201) {
				if(response.getEntity()!=null){
					String uris = EntityUtils.toString(response.getEntity());
					RestUrls ru = (RestUrls)Utils.deserialize(RestUrls.class, uris);
					// Each field is replaced only when the response sets it, so a partial document
					// changes just those URLs. URL_CATALOG_BASE_READ was copied from the default
					// before this block, so a response that sends only URL_CATALOG_BASE leaves the
					// read URL unchanged.
					if(ru.URL_CATALOG_BASE!=null){
						URL_CATALOG_BASE = ru.URL_CATALOG_BASE;
					}
					if(ru.URL_CATALOG_BASE_READ!=null){
						URL_CATALOG_BASE_READ = ru.URL_CATALOG_BASE_READ;
					}
					if(ru.URL_PUB_BASE!=null){
						URL_PUB_BASE = ru.URL_PUB_BASE;
					}
					if(ru.URL_PUB_BASE_READ!=null){
						URL_PUB_BASE_READ = ru.URL_PUB_BASE_READ;
					}
					if(ru.URL_PUBLISH_SERVICE!=null){
						URL_PUBLISH_SERVICE = ru.URL_PUBLISH_SERVICE;
					}
					if(ru.URL_INVOICE_SERVICE!=null){
						URL_ORDER_INVOICE_SERVICE = ru.URL_INVOICE_SERVICE;
					}
					if(ru.URL_GALLERY_IMAGE!=null){
						URL_GALLERY_IMAGE = ru.URL_GALLERY_IMAGE;
					}
					if(ru.URL_CATALOG_RESOURCE!=null){
						URL_CATALOG_RESOURCE=ru.URL_CATALOG_RESOURCE;
					}
					if(ru.URL_PUBLISHER_HEALTH_CHECK!=null){
						URL_PUBLISHER_HEALTH_CHECK = ru.URL_PUBLISHER_HEALTH_CHECK;
					}
					if(ru.URL_CATALOG_HEALTH_CHECK!=null){
						URL_CATALOG_HEALTH_CHECK = ru.URL_CATALOG_HEALTH_CHECK;
					}
					// The deserialized object is handed to RestUrls.setInstance only after a
					// successful fetch with a body.
					RestUrls.setInstance(ru);
				}
			}
			HttpClientFactory.shutdownClient(httpClient);
		}catch(IOException e){
			// Only IOException is handled; when it is thrown, the defaults stay in place and the
			// trace is printed.
			e.printStackTrace();
		}
	}

	/**
	 * Scans the application arguments for the override flag and returns the next argument if it
	 * looks like a URL. A value that fails the check is dropped and scanning goes on, so a later
	 * flag with a valid URL still wins; a flag with no following argument yields null. The check
	 * needs an http, https, ftp or file scheme and rejects a value that ends in a dot, comma,
	 * colon, semicolon, question mark or exclamation mark.
	 */
	private static String getOverrideRestUrl(){
		String[] args = Platform.getApplicationArgs();
		String override = null;
		for(int i = 0; i < args.length; i++){
			if(args[i].equals(REST_OVERRIDE_FLAG)){
				if(i + 1 < args.length){
					override = args[i + 1];
					// check if url
					if(Pattern.matches("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",override)){
						break;
					} else {
						override = null;
					}
				}
			}
		}
		return override;
	}
	
	/** Url to get various constants from the server. Format with the constant name as argument {0}. */
	public static final String URL_CONSTANTS = URL_CATALOG_BASE + "constants/{0}";  //$NON-NLS-1$
	
	/** Url to retrieve a product image*/
	public static final String CATALOG_PRODUCT_IMAGE_KEY =  "/service/{0,number,#}/product/{1,number,#}/image/{2}";  //$NON-NLS-1$
	/**
	 * These patterns use MessageFormat syntax; {0,number,#} prints a whole number with no
	 * grouping, so 12345 stays 12345 rather than 12,345.
	 */
	public static final String CATALOG_PRODUCT_IMAGE = URL_CATALOG_BASE + CATALOG_PRODUCT_IMAGE_KEY;	
	
	/** Url to retrieve a background image from the server. */
	public static final String CATALOG_BACKGROUND_IMAGE_KEY =  "/service/{0,number,#}/backgroundset/{1,number,#}/background/{2,number,#}/image/{3}";  //$NON-NLS-1$
	public static final String CATALOG_BACKGROUND_IMAGE = URL_CATALOG_BASE + CATALOG_BACKGROUND_IMAGE_KEY;
	
	/***
	 * The base link used to get canvas data and connect the designer to the publishing server
	 */
	public static final String CATALOG_PUBLISH_SPEC = URL_PUBLISH_SERVICE;
	
	/** Url to retrieve a background image from the server. */
	public static final String CATALOG_PUBLISH_BACKGROUND_IMAGE_KEY =  "/background/{0,number,#}/{1}";  //$NON-NLS-1$
	
	/**
	 * These keys hold only a path with no base, for appending to another base URL.
	 */
	public static final String CATALOG_PUBLISH_PRODUCT_RESOURCE_KEY="/product/{0,number,#}/resource/{1}"; //$NON-NLS-1$
	public static final String CATALOG_PUBLISH_NODE_RESOURCE_KEY = "/product/{0,number,#}/node/{1,number,#}/resource/{2}"; //$NON-NLS-1$
	public static final String CATALOG_PUBLISH_OPTION_IMAGE_KEY = "/option/{0,number,#}/{1,number,#}/{2}"; //$NON-NLS-1$
	
	/**
	 * Built on URL_CATALOG_RESOURCE, which keeps its empty default unless the lookup sent a value,
	 * in which case only the path pattern remains.
	 */
	public static final String CATALOG_PRODUCT_RESOURCE_URL=URL_CATALOG_RESOURCE+"{0,number,#}/product/{1,number,#}/{2}"; //$NON-NLS-1$
	public static final String CATALOG_PRODUCT_NODE_RESOURCE_URL = URL_CATALOG_RESOURCE+"{0,number,#}/product/{1,number,#}/node/{2,number,#}/{3}"; //$NON-NLS-1$
	public static final String CATALOG_OPTION_RESOURCE_URL = URL_CATALOG_RESOURCE+"{0,number,#}/option/{1,number,#}/{2,number,#}/{3}"; //$NON-NLS-1$
	
	public static final String SOURCE_IMAGE_REQUEST_FOR_NODE = URL_ORDER_INVOICE_SERVICE
	+ "/fulfillment/{0, number,#}/product/{1,number,#}/node/{2,number,#}";//$NON-NLS-1$
	public static final String SOURCE_IMAGE_REQUEST_FOR_COLLECTION = URL_ORDER_INVOICE_SERVICE
	+ "/fulfillment/{0, number,#}/product/{1,number,#}/{2,number,#}";//$NON-NLS-1$
	
	/**
	 * Like the two fulfillment patterns above, this is built on the invoice service URL chosen by
	 * the lookup.
	 */
	public static final String URL_INVOICE_SERVICE = URL_ORDER_INVOICE_SERVICE+"/fulfillment/{0,number,#}"; //$NON-NLS-1$
}
