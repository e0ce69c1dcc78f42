/*
 * Builds Apache HttpClient instances and keeps one shared instance. Each client gets a pooled
 * connection manager, 180000 ms timeouts, lax redirects, a retry rule for missing responses and
 * preemptive Basic auth. getDefaultClient creates the shared client lazily, and shutdownClient
 * closes it and clears it. Both synchronize on the class, so creating and shutting down the shared
 * client do not interleave. createClient returns a separate client that the caller closes itself,
 * for example through shutdownClient(client).
 */
package com.ixdedor.library.httpclient;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public abstract class HttpClientFactory
{
	private static CloseableHttpClient	client = null;

	/**
	 * Returns a shared CloseableHttpClient instance with default settings, creating it on first use.<br>
	 * The shared instance is released through {@link #shutdownClient()}.
	 *
	 * @see org.apache.http.impl.client.CloseableHttpClient#execute(org.apache.http.client.methods.HttpUriRequest)
	 */
	public static synchronized CloseableHttpClient getDefaultClient() {
		// After shutdownClient() sets the field to null, the next call builds a fresh client.
		if(client == null) {
			client = createClient();
		}
		return client;
	}

	public static CloseableHttpClient createClient() {
		return createClient(null);
	}

	public static CloseableHttpClient createClient(CredentialsProvider credentialsProvider) {
		//Create and configure an httpclient connection manager
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
		// Caps the pool at 200 connections overall and 50 per route, so four busy routes can fill
		// it.
		connectionManager.setMaxTotal(200);
		connectionManager.setDefaultMaxPerRoute(50);
		connectionManager.closeExpiredConnections();
		connectionManager.closeIdleConnections(60, TimeUnit.SECONDS);

		//Create request configuration
		RequestConfig requestConfig = RequestConfig.custom()
		  .setConnectionRequestTimeout(180000)
		  .setSocketTimeout(180000)
		  .setConnectTimeout(180000)
		  .build();

		//Create the client
		HttpClientBuilder builder = HttpClients.custom()
										.setConnectionManager(connectionManager)
										.setRetryHandler(new HttpRequestRetryHandler() {
											@Override
											public boolean retryRequest(IOException ex, int count, HttpContext context) {
												// Only a NoHttpResponseException is retried, and
												// only while the execution count is below 5: count 4
												// retries, count 5 gives up, and any other
												// IOException fails at once.
												if (count < 5 && ex instanceof org.apache.http.NoHttpResponseException) {
													return true;
												}
												return false;
											}
										})
										.setDefaultRequestConfig(requestConfig)
										.setRedirectStrategy(new LaxRedirectStrategy())
										.addInterceptorFirst(new PreemptiveAuthInterceptor());
		if(credentialsProvider != null)
			builder = builder.setDefaultCredentialsProvider(credentialsProvider);

		CloseableHttpClient client = builder.build();
		return client;
	}

	/**
	 * Closes the shared client so that the next {@link #getDefaultClient()} call creates a new one.
	 */
	public static synchronized void shutdownClient() {
		// Closes the client through the one-argument overload, then clears the field so
		// getDefaultClient rebuilds it.
		shutdownClient(client);
		client = null;
	}

	/**
	 * Closes the given client, printing any error that occurs.
	 */
	public static void shutdownClient(CloseableHttpClient client) {
		// A null client is ignored, and a close failure is printed and swallowed, so callers never
		// receive the IOException.
		if(client != null) {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			client = null;
		}
	}

	/**
	 * Sends the credentials preemptively with Basic authentication for requests to the service host.
	 */
	static class PreemptiveAuthInterceptor implements HttpRequestInterceptor {
		public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
			// Reads the target auth state and the credentials provider that HttpClient keeps in
			// the context under these attribute names.
			AuthState authState = (AuthState)context.getAttribute("http.auth.target-scope");

			// Acts only when no scheme has been chosen yet and the target is the service host, so
			// credentials go out on the first request instead of after a challenge.
			if (authState.getAuthScheme() == null && isServiceHost(((HttpHost)context.getAttribute("http.target_host")).getHostName())) {
				CredentialsProvider credsProvider = (CredentialsProvider)context.getAttribute("http.auth.credentials-provider");
				Credentials creds = credsProvider.getCredentials(AuthScope.ANY);
				if (creds != null) {
					authState.update(new BasicScheme(), creds);
				}
			}
		}

		private static boolean isServiceHost(String hostName) {
			if (hostName == null) {
				return false;
			}
			// Lowercases with Locale.ROOT and drops one trailing dot, so
			// "Api.PhotoService.example." becomes "api.photoservice.example" and passes the
			// subdomain test.
			String host = hostName.toLowerCase(Locale.ROOT);
			if (host.endsWith(".")) {
				host = host.substring(0, host.length() - 1);
			}
			return host.equals("photoservice.example") || host.endsWith(".photoservice.example");
		}
	}
}
