/*
 * Builds the publisher client's REST endpoint URL templates as static strings, with placeholders
 * in java.text.MessageFormat syntax that callers fill with a customer key and ids. Class
 * initialization runs in source order. The mutable base templates first get built-in defaults. The
 * static block then replaces them with values from RestUrls.getInstance() when that returns an
 * object. Only after that are the final templates composed from the resulting bases, so moving a
 * final field above the static block would make it capture the defaults instead of the configured
 * values.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.common.core.utils.RestUrls;

/**
 * Abstract and holding only static members, so it cannot be instantiated itself and acts as a
 * holder of templates; extending CommonURLProvider lets inherited bases such as
 * URL_PUBLISH_SERVICE and URL_ORDER_INVOICE_SERVICE be used unqualified.
 */
public abstract class UrlProvider extends CommonURLProvider {
	/**
	 * Non-final so the static block can overwrite it; the viewer templates further down read it
	 * only after that block has run.
	 */
	public static String URL_VANDO = "https://viewer.example/";

	/**
	 * The default templates built on this key take the customer key as argument 0; templates
	 * without it, such as the viewer and invoice ones, number their own arguments from 0.
	 */
	public static String URL_CUSTOMER_KEY = "customer/{0}";
	/**
	 * Write-side customer base on URL_PUB_BASE; the _READ twins use URL_PUB_BASE_READ, and most
	 * list and lookup templates below build on those while most change endpoints build on the
	 * write side.
	 */
	public static String URL_CUSTOMER = CommonURLProvider.URL_PUB_BASE + URL_CUSTOMER_KEY;
	public static String URL_CUSTOMER_READ = CommonURLProvider.URL_PUB_BASE_READ + URL_CUSTOMER_KEY;

	public static String URL_GALLERY = URL_CUSTOMER + "/gallery";
	public static String URL_GALLERY_READ = URL_CUSTOMER_READ + "/gallery";
	public static String URL_ALBUM = URL_CUSTOMER + "/album";
	public static String URL_ALBUM_READ = URL_CUSTOMER_READ + "/album";
	public static String URL_ORDER = URL_CUSTOMER + "/order";
	public static String URL_ORDER_READ = URL_CUSTOMER_READ + "/order";
	/**
	 * These three defaults survive only when RestUrls.getInstance() returns null; otherwise the
	 * static block reassigns all three in one of its two branches.
	 */
	public static String URL_GALLERY_IMAGE = URL_GALLERY_READ + "/{1}/image/{2}";
	public static String URL_GALLERY_SOURCE_IMAGE = URL_GALLERY_READ + "/{1}/image/{2}";
	public static String URL_GALLERY_BACKGROUND = URL_GALLERY_READ + "/{1}/background/{2}";
	public static String URL_SERVICE = URL_CUSTOMER + "/service";
	public static String URL_CATALOG = CommonURLProvider.URL_CATALOG_BASE + URL_CUSTOMER_KEY + "/catalog";


	static {
		// Each override is taken only when the matching RestUrls field is non-null; a null field
		// falls back to a template rebuilt from the already resolved customer bases, so an
		// overridden URL_CUSTOMER also moves the gallery, album and order bases unless those are
		// overridden themselves.
		RestUrls restUrls = RestUrls.getInstance();
		if (restUrls != null) {
			if (restUrls.URL_VANDO != null) {
				URL_VANDO = restUrls.URL_VANDO;
			}
			// The customer bases must be resolved first because the else branches below
			// concatenate onto them.
			if (restUrls.URL_CUSTOMER != null) {
				URL_CUSTOMER = restUrls.URL_CUSTOMER;
			} else {
				URL_CUSTOMER = CommonURLProvider.URL_PUB_BASE + "customer/{0}";
			}
			if (restUrls.URL_CUSTOMER_READ != null) {
				URL_CUSTOMER_READ = restUrls.URL_CUSTOMER_READ;
			} else {
				URL_CUSTOMER_READ = CommonURLProvider.URL_PUB_BASE_READ + "customer/{0}";
			}

			if (restUrls.URL_GALLERY != null) {
				URL_GALLERY = restUrls.URL_GALLERY;
			} else {
				URL_GALLERY = URL_CUSTOMER + "/gallery";
			}
			if (restUrls.URL_GALLERY_READ != null) {
				URL_GALLERY_READ = restUrls.URL_GALLERY_READ;
			} else {
				URL_GALLERY_READ = URL_CUSTOMER_READ + "/gallery";
			}

			if (restUrls.URL_ALBUM != null) {
				URL_ALBUM = restUrls.URL_ALBUM;
			} else {
				URL_ALBUM = URL_CUSTOMER + "/album";
			}
			if (restUrls.URL_ALBUM_READ != null) {
				URL_ALBUM_READ = restUrls.URL_ALBUM_READ;
			} else {
				URL_ALBUM_READ = URL_CUSTOMER_READ + "/album";
			}

			if (restUrls.URL_ORDER != null) {
				URL_ORDER = restUrls.URL_ORDER;
			} else {
				URL_ORDER = URL_CUSTOMER + "/order";
			}
			if (restUrls.URL_ORDER_READ != null) {
				URL_ORDER_READ = restUrls.URL_ORDER_READ;
			} else {
				URL_ORDER_READ = URL_CUSTOMER_READ + "/order";
			}

			// A configured image host switches to a different path layout and argument list: the
			// image template takes a fourth argument at {3} with numeric ids at {1} and {2}, and
			// the background template takes the service id at {0}, so the arguments callers pass
			// depend on which branch ran.
			if (restUrls.URL_GALLERY_IMAGE != null) {
				URL_GALLERY_IMAGE = restUrls.URL_GALLERY_IMAGE + "{0}/gallery/{1,number,#}/{2,number,#}/{3}";
				URL_GALLERY_SOURCE_IMAGE = restUrls.URL_GALLERY_IMAGE + "{0}/gallery/{1,number,#}/source/{2}";
				URL_GALLERY_BACKGROUND = restUrls.URL_GALLERY_IMAGE + "background/service/{0,number,#}/set/{1,number,#}/{2,number,#}/{3}";
			} else {
				URL_GALLERY_IMAGE = URL_GALLERY_READ + "/{1,number,#}/image/{2}";
				URL_GALLERY_SOURCE_IMAGE = URL_GALLERY_READ + "/{1,number,#}/image/{2}";
				URL_GALLERY_BACKGROUND = URL_GALLERY_READ + "/{1,number,#}/background/{2}";
			}
		}
	}

	/**
	 * Final templates from here on are computed once, after the static block, so they reflect any
	 * overridden bases.
	 */
	public static final String URL_VANDO_FOR_GALLERY = URL_VANDO + "/g{0,number,#}";
	public static final String URL_VANDO_FOR_GALLERY_SUBJECT = URL_VANDO + "/s{0,number,#}";
	public static final String URL_VANDO_FOR_ALBUM = URL_VANDO + "/album.html?id={0}&albumid={1}";

	/**
	 * Alias holding the value URL_CUSTOMER had after the static block.
	 */
	public static final String URL_CUSTOMER_ID = URL_CUSTOMER;
	public static final String URL_CUSTOMER_PLAN = URL_CUSTOMER + "/plan";
	public static final String URL_CUSTOMER_AUTH = CommonURLProvider.URL_PUB_BASE + "auth";

	public static final String URL_CUSTOMER_TERMS = URL_CUSTOMER + "/terms";
	public static final String URL_CUSTOMER_SHOW_TERMS = URL_CUSTOMER + "/showTerms";
	public static final String URL_CUSTOMER_DIRECT_DEPOSIT = URL_CUSTOMER + "/directDeposit";
	public static final String URL_CUSTOMER_CLIENTDATA = URL_CUSTOMER + "/clientdata";
	public static final String URL_CUSTOMER_DATA = URL_CUSTOMER + "/data";

	public static final String URL_PRICESHEETS_BASE = URL_CUSTOMER + "/pricesheet";
	public static final String URL_PRICESHEETS = URL_PRICESHEETS_BASE;
	/**
	 * Argument 1 is the price sheet id; the archive and unarchive templates append to this same id
	 * path.
	 */
	public static final String URL_PRICESHEETS_UPDATE = URL_PRICESHEETS_BASE + "/{1,number,#}";
	public static final String URL_PRICESHEETS_ARCHIVE = URL_PRICESHEETS_UPDATE + "/archive";
	public static final String URL_PRICESHEETS_UNARCHIVE = URL_PRICESHEETS_UPDATE + "/unarchive";
	public static final String URL_PRICESHEETS_BACKGROUND_IMAGE = URL_PRICESHEETS_BASE + "/{1,number,#}/psBackground/{2}";
	/**
	 * Built on the inherited URL_PUBLISH_SERVICE rather than the customer bases, so RestUrls
	 * overrides of URL_CUSTOMER do not reach it; it repeats the customer/{0} segment itself.
	 */
	public static final String URL_PRICESHEETS_PUBLISH_SPEC = URL_PUBLISH_SERVICE + "customer/{0}/pricesheet/{1,number,#}";
	/**
	 * The product id at {2} is formatted as a number, while the image name at {3} is inserted as
	 * given.
	 */
	public static final String URL_PRICESHEETS_IMAGE = URL_PRICESHEETS_PUBLISH_SPEC + "/product/{2,number,#}/image/{3}";

	public static final String URL_GALLERY_LIST = URL_GALLERY_READ;
	/**
	 * With the default bases and arguments ("abc", 1234567) this yields the read base followed by
	 * "customer/abc/gallery/1234567"; the "number,#" pattern keeps the id free of grouping
	 * separators such as "1,234,567".
	 */
	public static final String URL_GALLERY_ID = URL_GALLERY_LIST + "/{1,number,#}";
	public static final String URL_GALLERY_ID_UPDATE_STATUS = URL_GALLERY_ID + "/status/{2}";
	public static final String URL_GALLERY_PUBLISH = URL_GALLERY_READ + "/publish";
	public static final String URL_GALLERY_GUESTS = URL_GALLERY + "/{1,number,#}/guests";
	public static final String URL_GALLERY_PUBLISH_SPEC = URL_PUBLISH_SERVICE + "customer/{0}/gallery/{1,number,#}";
	public static final String URL_GALLERY_IMAGE_UPLOAD_SERVICE = URL_GALLERY_PUBLISH_SPEC + "/image/{2}";
	public static final String URL_GALLERY_WELCOME_IMAGE_UPLOAD_SERVICE = URL_GALLERY_PUBLISH_SPEC + "/welcome/{2}";
	public static final String URL_GALLERY_PRICESHEET = URL_GALLERY + "/{1,number,#}/pricesheet";
	public static final String URL_GALLERY_PRICESHEET_UPDATE = URL_GALLERY + "/{1,number,#}/pricesheet/{2,number,#}";
	public static final String URL_GALLERY_CUSTOM_DATA_UPDATE = URL_GALLERY + "/{1,number,#}/customdata/{2,number,#}";

	public static final String URL_GALLERY_GALLERY_CONFIG_UPDATE = URL_GALLERY + "/{1,number,#}/galleryconfig/{2,number,#}";
	public static final String URL_GALLERY_MARKETING_CAMPAIGN_UPDATE = URL_GALLERY + "/{1,number,#}/marketing/{2,number,#}";
	public static final String URL_GALLERY_PHOTOSAFE = URL_GALLERY + "/{1,number,#}/photosafe";
	public static final String URL_GALLERY_EXPIRATION_DATE_UPDATE = URL_GALLERY + "/{1,number,#}/expiration/{2}";

	/**
	 * Order lookups and reports use the read base, while the status change below uses the write
	 * base URL_ORDER with the order id at {1} and the new status at {2}.
	 */
	public static final String URL_ORDER_LIST = URL_ORDER_READ;
	public static final String URL_ORDER_ID = URL_ORDER_READ + "/{1,number,#}";
	public static final String URL_ORDER_SUMMARY = URL_ORDER_READ + "/summary";
	public static final String URL_ORDER_BATCH_INFORMATION = URL_ORDER_READ + "/batchinformation";
	public static final String URL_ORDER_REPORT = URL_ORDER_READ + "/report";
	public static final String URL_SERVICE_ORDERS = URL_CUSTOMER_READ + "/serviceorder";
	public static final String URL_ORDER_CHANGE_STATUS = URL_ORDER + "/{1,number,#}/status/{2}";

	public static final String URL_ALBUM_LIST = URL_ALBUM_READ;
	public static final String URL_ALBUM_ACTIVATE = URL_ALBUM + "/{1}/activate";
	public static final String URL_ALBUM_REMOVE = URL_ALBUM + "/{1}/remove";
	public static final String URL_ALBUM_PAGE = URL_ALBUM + "/{1}/page";

	public static final String URL_LOAD_WALLPAPER = CommonURLProvider.URL_PUB_BASE + "wallpaper";
	public static final String URL_DISCOUNT_CODES = URL_CUSTOMER + "/discount";
	public static final String URL_DISCOUNT_CODE_ID = URL_CUSTOMER + "/discount/{1,number,#}";
	public static final String URL_MARKETING_CAMPAIGNS = URL_CUSTOMER + "/marketing";

	public static final String URL_GALLERY_CONFIG = URL_CUSTOMER + "/galleryconfig";
	public static final String URL_GALLERY_CONFIG_UPDATE = URL_GALLERY_CONFIG + "/{1,number,#}";
	public static final String URL_GALLERY_CONFIG_ARCHIVE = URL_GALLERY_CONFIG_UPDATE + "/archive";
	public static final String URL_GALLERY_CONFIG_UNARCHIVE = URL_GALLERY_CONFIG_UPDATE + "/unarchive";
	/**
	 * The watermark and wallpaper upload templates extend this spec with a file name at {2}.
	 */
	public static final String URL_GALLERY_CONFIG_SPEC = URL_PUBLISH_SERVICE + "customer/{0}/config/{1,number,#}";
	public static final String URL_GALLERY_CONFIG_UPLOAD_WATERMARK = URL_GALLERY_CONFIG_SPEC + "/watermark/{2}";
	public static final String URL_GALLERY_CONFIG_UPLOAD_WALLPAPER = URL_GALLERY_CONFIG_SPEC + "/wallpaper/{2}";

	public static final String URL_CUSTOMER_IMAGE_SPEC = URL_PUBLISH_SERVICE + "customer/{0}";
	/**
	 * Takes the customer key at {0} and one path segment at {1}; URL_CUSTOMER_IMAGE_SPEC is the
	 * same path without that segment.
	 */
	public static final String URL_CUSTOMER_IMAGE_UPLOAD = URL_PUBLISH_SERVICE + "customer/{0}/{1}";

	public static final String URL_CUSTOM_DATA_SPECS = URL_CUSTOMER + "/spec";
	public static final String URL_CUSTOM_DATA_SPEC_UPDATE = URL_CUSTOM_DATA_SPECS + "/{1,number,#}";
	public static final String URL_CUSTOM_DATA_SPEC_ARCHIVE = URL_CUSTOM_DATA_SPEC_UPDATE + "/archive";
	public static final String URL_CUSTOM_DATA_SPEC_UNARCHIVE = URL_CUSTOM_DATA_SPEC_UPDATE + "/unarchive";
	
	/**
	 * Built on URL_GALLERY_ID, so it needs the customer key at {0} and the gallery id at {1}, and
	 * it sits on the read base.
	 */
	public static final String URL_SMART_TAG_SESSIONS = URL_GALLERY_ID + "/smarttag";
	
	/**
	 * Argument 0 is the numeric order id here, not a customer key, because the invoice service
	 * path has no customer segment.
	 */
	public static final String URL_ORDER_INVOICE = URL_ORDER_INVOICE_SERVICE + "order/{0,number,#}";
	public static final String URL_ORDER_FULFILLMENT_INVOICE = URL_ORDER_INVOICE_SERVICE + "fulfillment/{0,number,#}";

}
