/*
 * Holds the server addresses as public fields whose names match the JSON property names, so the
 * whole object can be read from JSON. One instance is kept statically: setInstance replaces it,
 * and getInstance returns it, or null before the first setInstance.
 */
package com.ixdedor.common.core.utils;

/**
 * The server addresses the discovery request answers with (a JSON object whose property names are
 * the field names). A field left null keeps the client's default. The client keeps the answer as
 * the one instance.
 */
public class RestUrls {

	/**
	 * A plain static field without synchronisation, so a replacement made on one thread is not
	 * guaranteed to be visible on another.
	 */
	private static RestUrls instance;

	/**
	 * Each field stays null unless the JSON holds that property.
	 */
	public String URL_CATALOG_BASE;
	public String URL_CATALOG_BASE_READ;
	public String URL_PUB_BASE;
	public String URL_PUB_BASE_READ;
	public String URL_PUBLISH_SERVICE;
	public String URL_INVOICE_SERVICE;
	public String URL_GALLERY_IMAGE;
	public String URL_CATALOG_RESOURCE;
	public String URL_PUBLISHER_HEALTH_CHECK;
	public String URL_CATALOG_HEALTH_CHECK;
	public String URL_VANDO;
	public String URL_CUSTOMER;
	public String URL_CUSTOMER_READ;
	public String URL_GALLERY;
	public String URL_GALLERY_READ;
	public String URL_ALBUM;
	public String URL_ALBUM_READ;
	public String URL_ORDER;
	public String URL_ORDER_READ;

	public static RestUrls getInstance() {
		return instance;
	}

	public static void setInstance(RestUrls restUrls) {
		instance = restUrls;
	}
}
