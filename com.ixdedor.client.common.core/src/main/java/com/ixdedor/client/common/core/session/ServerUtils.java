/*
 * Sends HTTP GET, POST, PUT and DELETE requests to the server and wraps each answer in an
 * IQRestHttpResponse. The many public overloads only build the URL, headers and body, then funnel
 * into doServerOp, which adds the identity headers, runs the request on the session's shared HTTP
 * client and handles login retries. Session state comes from the IQSessionManager singleton, which
 * doServerOp may close and fetch again when the server answers 401. Error pages are scanned with
 * regular expressions for a heading, a custom message and a custom status code, which are copied
 * into the response.
 */
package com.ixdedor.client.common.core.session;

import com.ixdedor.client.application.AbstractIxdeDorProduct;
import com.ixdedor.client.common.jobs.InternetWaitingProgressDialog;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.io.IQViews;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

public class ServerUtils {

	/**
	 * Set once in the static initializer and read by doServerOp on every request to decide whether
	 * the client-version header is sent.
	 */
	public static String clientVersion;

	static {
		IProduct product = Platform.getProduct();
		// The instanceof test is false for a null product as well. With no IxdeDor product,
		// clientVersion stays null and the version header is left out.
		if ( product != null && product instanceof AbstractIxdeDorProduct) {
			clientVersion = ((AbstractIxdeDorProduct)product).getCurrentVersion();
		} else {
			clientVersion = null;
		}
	}

	public ServerUtils() {
	}

	/**
	 * The URL is plain concatenation of baseURI and the handle's location, with no separator
	 * added, so baseURI must already end where the location begins.
	 */
	public static IQRestHttpResponse doServerGet(String baseURI, IItemHandle handle) throws StatusException {
		String url = baseURI + handle.getLocation();
		return doServerGet(url);
	}

	public static IQRestHttpResponse doServerGet(String url) throws StatusException {
		// The cast picks the Map overload; a bare null would be ambiguous with the IItemHandle
		// overload.
		return doServerGet(url, (Map<String, String>) null);
	}

	public static IQRestHttpResponse doServerGetExtended(String url) throws StatusException {
		// Asks the server for its extended view through the response-details header; the three
		// methods below differ only in the view name sent.
		return doServerGet(url, Collections.singletonMap("x-iq-response-details", IQViews.ViewName.EXTENDED.toString()));
	}

	public static IQRestHttpResponse doServerGetExtendedNested(String url) throws StatusException {
		return doServerGet(url, Collections.singletonMap("x-iq-response-details", IQViews.ViewName.EXTENDED_NESTED.toString()));
	}

	public static IQRestHttpResponse doServerGetFull(String url) throws StatusException {
		return doServerGet(url, Collections.singletonMap("x-iq-response-details", IQViews.ViewName.FULL.toString()));
	}

	public static IQRestHttpResponse doServerGetFullNested(String url) throws StatusException {
		return doServerGet(url, Collections.singletonMap("x-iq-response-details", IQViews.ViewName.FULL_NESTED.toString()));
	}

	/**
	 * A non-null headers map is changed in place, so the caller's map keeps the action entry
	 * afterwards, and an unmodifiable map would fail on put.
	 */
	public static IQRestHttpResponse doServerGet(String url, Map<String, String> headers, String action) throws StatusException {
		if ( headers == null ) headers = new HashMap<String, String>();
		headers.put("x-iq-action", action);
		return doServerGet(url, headers);
	}

	public static IQRestHttpResponse doServerGet(String url, Map<String, String> headers) throws StatusException {
		HttpGet method = new HttpGet(url);
		if ( headers != null && !headers.isEmpty() ) {
			for ( String h : headers.keySet() ) {
				method.addHeader(h, headers.get(h));
			}
		}
		return doServerOp(method);
	}

	/**
	 * Same header copying as doServerGet, but the body is read as bytes rather than text.
	 */
	public static IQRestHttpResponse doServerGetFile(String url, Map<String, String> headers) throws StatusException {
		HttpGet method = new HttpGet(url);
		if ( headers != null && !headers.isEmpty() ) {
			for ( String h : headers.keySet() ) {
				method.addHeader(h, headers.get(h));
			}
		}
		return doServerOp(method, IQRestHttpResponse.ResponseType.BYTE_ARRAY);
	}

	public static IQRestHttpResponse doServerPost(String baseURI, IItemHandle handle, String content) throws StatusException {
		String url = baseURI + handle.getLocation();
		return doServerPost(url, content);
	}

	public static IQRestHttpResponse doServerPost(String baseURI, IItemHandle handle, String content, String contentType) throws StatusException {
		String url = baseURI + handle.getLocation();
		return doServerPost(url, content, contentType, null);
	}

	public static IQRestHttpResponse doServerPost(String url, String request) throws StatusException {
		return doServerPost(url, request, null, null);
	}

	/**
	 * The action comes before the request body in this overload, and both are passed on with no
	 * content type.
	 */
	public static IQRestHttpResponse doServerPost(String url, String action, String request) throws StatusException {
		return doServerPost(url, request, null, action);
	}

	/**
	 * Only non-null values become headers, so a null contentType leaves the content type to the
	 * entity's default.
	 */
	public static IQRestHttpResponse doServerPost(String url, String request, String contentType, String action) throws StatusException {
		Map<String, String> headers = new HashMap<String, String>();
		if ( contentType != null ) headers.put("Content-Type", contentType);
		if ( action != null ) headers.put("x-iq-action", action);
		return doServerPost(url, headers, request);
	}

    /**
     * The header map is iterated without a null check, so callers must pass a map, which may be
     * empty.
     */
    public static IQRestHttpResponse doServerPost(String url, Map<String,String> httpHeaders, String request) throws StatusException {
        HttpPost method = new HttpPost(url);
        Iterator<String> keys = httpHeaders.keySet().iterator();
        while(keys.hasNext()){
        	String key = keys.next();
        	method.addHeader(key, httpHeaders.get(key));
        }

        // An empty or null request sends no body at all; otherwise the text is sent encoded as
        // UTF-8.
        if (request != null && request.length() > 0) method.setEntity(new StringEntity(request, "utf-8"));
        return doServerOp(method);
    }

    public static IQRestHttpResponse doServerPut(String url, String request) throws StatusException {
    	// The cast selects the Map overload over the String-action overload, and a null map is
    	// allowed there.
    	return doServerPut(url, (Map<String, String>) null, request);
    }

    public static IQRestHttpResponse doServerPut(String url, String action, String request) throws StatusException {
		return doServerPut(url, Collections.singletonMap("x-iq-action", action), request);
    }

    public static IQRestHttpResponse doServerPut(String url, String request, String contentType, String action) throws StatusException {
		Map<String, String> headers = new HashMap<String, String>();
        if ( contentType != null ) headers.put("Content-Type", contentType);
        if ( action != null ) headers.put("x-iq-action", action);
        return doServerPut(url, headers, request);
    }

    /**
     * Passing a null listener makes the four-argument overload send a plain byte entity.
     */
    public static IQRestHttpResponse doServerPut(String url, Map<String, String> httpHeaders, byte[] bytes) throws StatusException {
    	return doServerPut(url, httpHeaders, bytes, null);
    }

    public static IQRestHttpResponse doServerPost(String url, Map<String, String> httpHeaders, byte[] bytes, IByteArrayStatusListener listener) throws StatusException {

        HttpPost method = new HttpPost(url);
        Iterator<String> keys = httpHeaders.keySet().iterator();
        while(keys.hasNext()){
        	String key = keys.next();
        	method.addHeader(key, httpHeaders.get(key));
        }

        // Without a listener the bytes go out in a plain ByteArrayEntity; with one, the entity
        // class that takes the listener is used instead.
        if(listener == null){
        	ByteArrayEntity entity = new ByteArrayEntity(bytes);
        	method.setEntity(entity);
        } else {
        	ByteArrayEntityWithListener entity = new ByteArrayEntityWithListener(bytes, listener);
        	method.setEntity(entity);
        }
        return doServerOp(method);
    }

    public static IQRestHttpResponse doServerPut(String url, Map<String, String> httpHeaders, byte[] bytes, IByteArrayStatusListener listener) throws StatusException {

        HttpPut method = new HttpPut(url);
        Iterator<String> keys = httpHeaders.keySet().iterator();
        while(keys.hasNext()){
        	String key = keys.next();
        	method.addHeader(key, httpHeaders.get(key));
        }

        if(listener == null){
        	ByteArrayEntity entity = new ByteArrayEntity(bytes);
        	method.setEntity(entity);
        } else {
        	ByteArrayEntityWithListener entity = new ByteArrayEntityWithListener(bytes, listener);
        	method.setEntity(entity);
        }
        return doServerOp(method);
    }

    /**
     * Unlike the POST variants, this one accepts a null header map and then sends only the headers
     * doServerOp adds.
     */
    public static IQRestHttpResponse doServerPut(String url, Map<String, String> httpHeaders, String content) throws StatusException {
        HttpPut method = new HttpPut(url);
        if ( httpHeaders != null ) {
        	Iterator<String> keys = httpHeaders.keySet().iterator();
        	while(keys.hasNext()){
        		String key = keys.next();
        		method.addHeader(key, httpHeaders.get(key));
        	}
        }

        if (content != null && content.length() > 0) method.setEntity(new StringEntity(content, "utf-8"));
        return doServerOp(method);
    }

    public static IQRestHttpResponse doServerDelete(String url) throws StatusException {
    	HttpDelete method = new HttpDelete(url);
    	return doServerOp(method);
    }

    /**
     * Defaults to reading the response body as text.
     */
    public static IQRestHttpResponse doServerOp(HttpRequestBase method) throws StatusException {
    	return doServerOp(method, IQRestHttpResponse.ResponseType.STRING);
    }

    public static IQRestHttpResponse doServerOp(HttpRequestBase method, IQRestHttpResponse.ResponseType responseType) throws StatusException{
    	String responseContent = null;
    	byte[] responseBytes = null;
    	String customContent = null;
    	String customStatusCode = null;
    	// authTrys of 3 allows at most three passes, since the finally block decrements it once
    	// per pass.
    	int httpStatus = 401;
    	int authTrys = 3;
    	int retry = 0;
    	Map<String, String> responseHeaders = new HashMap<String, String>();
    	IQSessionManager session = IQSessionManager.getInstance();

		// These headers are added once, and the same request object is executed again on each
		// pass, so they stay on every retry; only x-iq-user is replaced after a 401.
		method.addHeader("x-iq-token", "IQ_TOKEN_PLACEHOLDER");
		if ( clientVersion != null ) {
			method.addHeader("x-iq-client-version", clientVersion);
		}
		String user = session.getUsername();
		if(user != null){
			method.addHeader("x-iq-user", user);
		}
		// Repeat while the server answers 401 and the session callback still allows another login attempt
		do{
			if ( Platform.inDebugMode() || Platform.inDevelopmentMode() ) System.err.println(method.getMethod() + " to " + method.getURI() + " try: " + authTrys);
    		CloseableHttpClient client = session.getHttpClient();
			CloseableHttpResponse response = null;
    		try {
    			response = client.execute(method);
    			httpStatus = response.getStatusLine().getStatusCode();
    			if(httpStatus == 401){
    				// On 401 the session is closed and the instance fetched again, then its
    				// callback decides whether to try again; a false answer sets authTrys to 0,
    				// which the finally decrement turns into -1, ending the loop.
    				session.close();
    				session = IQSessionManager.getInstance();
    				if(!session.getCallback().retry()){
    					authTrys = 0;
    				}
    				// The username is read again from the session so the next pass sends the
    				// current name, or no user header if it is now null.
    				method.removeHeaders("x-iq-user");
    				String newUser = session.getUsername();
    				if(newUser != null){
    					method.addHeader("x-iq-user", newUser);
    				}
    			} else {
    				// Only 200 and 201 count as success; then the body is read in the requested
    				// form and every response header is copied, with a later header of the same
    				// name overwriting an earlier one.
    				if (httpStatus == 200 || httpStatus == 201) {

    					if ( response.getEntity() != null && responseType == IQRestHttpResponse.ResponseType.STRING ) {
    						responseContent = EntityUtils.toString(response.getEntity());
    					} else if ( response.getEntity() != null && responseType == IQRestHttpResponse.ResponseType.BYTE_ARRAY ) {
    						responseBytes = EntityUtils.toByteArray(response.getEntity());
    					}
    					for (Header header: response.getAllHeaders()) {
    						responseHeaders.put(header.getName(), header.getValue());
    					}
    				} else {
    					// For any other status the error body is scanned three ways; if it has no
    					// heading, or there is no body, the status line's reason phrase becomes
    					// the message.
    					if(response.getEntity() != null){
        					String body = EntityUtils.toString(response.getEntity());
    						responseContent = stripErrorMessageFromHtml(body);
    						customContent = stripCustomIQMessage(body);
    						customStatusCode = stripCustomStatusCode(body);
    					}
    					if(responseContent == null){
							responseContent = response.getStatusLine().getReasonPhrase();
    					}
    				}
    				// Called for every non-401 status, including errors such as 404 or 500.
    				session.getCallback().success();
    			}
    			// Any answered request, whatever its status, resets the network retry count.
    			retry = 0;
    		} catch(SocketTimeoutException ex){
    			// A timeout prints the trace and keeps the loop going. It shows no dialog, but it
    			// still uses up one of the three passes.
    			httpStatus = 401;
    			ex.printStackTrace();
    		} catch (Exception e) {
    			httpStatus = 401;
    			e.printStackTrace();
    			try {
    				if(retry < 3){
    					InternetWaitingProgressDialog.runAndShow();
    					retry++;
    				} else {
    					// Once three network failures are counted, the session is reset and its
    					// callback is asked, as for a 401.
    					retry = 0;
    					session.close();
    					session = IQSessionManager.getInstance();
    					if(!session.getCallback().retry()){
    						authTrys = 0;
    					}
    				}
    			} catch (IOException ex) {
    				ex.printStackTrace();
    			}
    		} finally {
    			// The response is closed before the pass is counted, and a failure to close it is
    			// ignored.
    			if ( response != null ) try { response.close(); } catch (IOException e) { }
    			--authTrys;
    		}
    	}while(authTrys > 0 && httpStatus == 401);
    	// Network failures end here too, because every caught exception leaves httpStatus at 401.
    	if(httpStatus == 401){
    		throw new StatusException(StatusException.StatusExceptionCode.FORBIDDEN, "There was a problem connecting to the IxdeDor Server.\nEither your username and/or password is not correct or internet connection is not active. Please verify this information and try again.\n\nFor further assistance, contact IxdeDor support at (555) 555-0100.");
    	}
    	
    	IQRestHttpResponse iqResponse;
		// For byte responses the error text in responseContent is not passed on, though the custom
		// message and custom status code still are.
		if(responseType == IQRestHttpResponse.ResponseType.BYTE_ARRAY){
			iqResponse = new IQRestHttpResponse(httpStatus, responseBytes);
		} else {
			iqResponse = new IQRestHttpResponse(httpStatus, responseContent);
		}
		iqResponse.getHeaders().putAll(responseHeaders);
		iqResponse.setCustomResponse(customContent);
		iqResponse.setCustomStatusCode(customStatusCode);
    	return iqResponse;
    }

    private static String getLocation(HttpRequestBase method) {
    	URI uri = method.getURI();
    	String string = uri.toString();
    	String rest = "rest/";
    	int indexOf = string.indexOf(rest);
    	if ( indexOf == -1 ) {
    		indexOf = string.indexOf("?");
    		if ( indexOf == -1 ) return string;
    	}
        return string.substring(0, indexOf + rest.length());
    }

    /**
     * Takes the first h1 element, strips all tags, and keeps only the text after the first "- ";
     * for example "<h1>HTTP Status 404 - Not Found</h1>" gives "Not Found". Without DOTALL, an h1
     * whose text spans a line break does not match and null is returned.
     */
    private static String stripErrorMessageFromHtml(String contentBody){
		String exp = "<h1\\b[^>]*>(.*?)</h1>";
		Pattern pattern = Pattern.compile(exp);
		Matcher matcher = pattern.matcher(contentBody);

		if(matcher.find()){
			String textInH1Tag = matcher.group();
			String text = textInH1Tag.replaceAll("\\<.*?>", "");

			int index = text.indexOf("- ");
			if(index != -1){
				text = text.substring(index + 2, text.length());
			}
			return text;
		}
		return null;
    }

    private static String stripCustomIQMessage(String contentBody){
		// Same extraction as for the h1 heading, applied to the first customMessage element; text
		// after a "- " is kept as well.
		String exp = "<customMessage\\b[^>]*>(.*?)</customMessage>";
		Pattern pattern = Pattern.compile(exp);
		Matcher matcher = pattern.matcher(contentBody);

		if(matcher.find()){
			String custom = matcher.group();
			String text = custom.replaceAll("\\<.*?>", "");

			int index = text.indexOf("- ");
			if(index != -1){
				text = text.substring(index + 2, text.length());
			}
			return text;
		}
		return null;
    }

    private static String stripCustomStatusCode(String contentBody){
		// For example "<customStatusCode>E12</customStatusCode>" yields "E12"; null when the
		// element is absent.
		String exp = "<customStatusCode\\b[^>]*>(.*?)</customStatusCode>";
		Pattern pattern = Pattern.compile(exp);
		Matcher matcher = pattern.matcher(contentBody);

		if(matcher.find()){
			String custom = matcher.group();
			String text = custom.replaceAll("\\<.*?>", "");

			int index = text.indexOf("- ");
			if(index != -1){
				text = text.substring(index + 2, text.length());
			}
			return text;
		}
		return null;
    }

    /**
     * One codec instance is shared by all callers of urlEncode.
     */
    private static final URLCodec urlCodec = new URLCodec("utf-8");
    /**
     * Encodes form-style in UTF-8, so a space becomes '+' and a slash becomes %2F: "a b/c" gives
     * "a+b%2Fc".
     */
    public static String urlEncode(String urlStringPart) throws EncoderException {
        return urlCodec.encode(urlStringPart);
    }
}
