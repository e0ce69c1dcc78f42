/*
 * Parses and builds slash-separated item locations, and every query splits the location into
 * segments anew. In a relative location a segment is a type URI exactly when its index is even.
 * For a full URL the registry decides, since the scheme and host shift the positions. Handles
 * derived through getHandleUpTo and append keep the full-location flag and any explicit
 * internal-server setting. fromFullLocation works the other way, cutting a relative handle out of
 * a URL, and equality and hashing use only the location string.
 */
package com.ixdedor.common.core.data;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.support.ItemRegistry;
import com.ixdedor.common.core.data.support.ItemType;
import com.ixdedor.common.io.core.ItemHandleJson;

/**
 * The handle of an item: its location, item type URIs each followed by an identifier
 * (<code>service/1/product/12</code>), relative to the server base. A location may also be a full
 * URL (then it points at its own server); the operations below then look at its path from the end.
 */
@JsonSerialize(using = ItemHandleJson.Serializer.class)
@JsonDeserialize(using = ItemHandleJson.Deserializer.class)
public class ItemHandle implements IItemHandle {

	/** The item type URIs of the top-level resources, where every handle starts. */
	private static final List<String> ROOT_URIS = List.of("service", "customer");

	/**
	 * Trailing slashes are already removed, and this is never null.
	 */
	private final String location;
	private final boolean fullLocation;
	/**
	 * Stays null until setInternalServer is called; isInternalServer then falls back to the
	 * location kind.
	 */
	private Boolean internalServer;

	/**
	 * A handle for the given location; a location with a scheme (http://...) is a full location.
	 */
	public ItemHandle(String location) {
		this(location, location != null && location.contains("://"));
	}

	/**
	 * @param location the location
	 * @param fullLocation whether the location is a full URL rather than relative to the server
	 *        base
	 */
	public ItemHandle(String location, boolean fullLocation) {
		// Trimming makes service/1/ and service/1 equal; leading slashes are kept.
		this.location = trimSlashes(location);
		this.fullLocation = fullLocation;
	}

	/**
	 * The handle of the item of the given type with the given identifier; an empty identifier
	 * names the list of the items of that type.
	 */
	public ItemHandle(ItemType<?> itemType, String identifier) {
		// For type service and identifier 1 the location is service/1, and a null or empty
		// identifier gives just service.
		this(identifier == null || identifier.isEmpty() ? itemType.getItemTypeURI()
				: itemType.getItemTypeURI() + "/" + identifier, false);
	}

	private static String trimSlashes(String s) {
		// Null becomes an empty location, so the location field is never null.
		if (s == null) {
			return "";
		}
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == '/') {
			end--;
		}
		return s.substring(0, end);
	}

	public String getLocation() {
		return location;
	}

	public void setInternalServer(boolean internalServer) {
		this.internalServer = internalServer;
	}

	/**
	 * A relative location is one of the catalog (internal) server unless set otherwise.
	 */
	public boolean isInternalServer() {
		return internalServer != null ? internalServer : !fullLocation;
	}

	private String[] segments() {
		return location.split("/");
	}

	/** Index of the last segment that stands at a type position and equals the given URI. */
	private int typeIndex(String[] s, String itemTypeURI) {
		// The search runs from the end so the last occurrence wins. In a relative location only
		// even positions count, so in service/product the identifier product at index 1 is not
		// taken for a type.
		for (int i = s.length - 1; i >= 0; i--) {
			if (s[i].equals(itemTypeURI) && isTypePosition(s, i)) {
				return i;
			}
		}
		return -1;
	}

	private boolean isTypePosition(String[] s, int i) {
		if (!fullLocation) {
			// Relative locations alternate type, identifier, type, and so on, so positions 0, 2
			// and 4 hold types.
			return i % 2 == 0;
		}
		// A full URL has the scheme, an empty segment and the host in front, so parity says
		// nothing there and the registry is asked instead.
		return ItemRegistry.INSTANCE.isItemTypeURI(s[i]);
	}

	/** Whether the last segment names a type (a list handle) rather than an item. */
	private boolean endsWithType(String[] s) {
		return s.length > 0 && isTypePosition(s, s.length - 1);
	}

	public String getIdentifier() {
		String[] s = segments();
		// A list handle such as service/1/catalog, whose last segment sits at even index 2, has no
		// identifier.
		if (s.length == 0 || endsWithType(s)) {
			return null;
		}
		return s[s.length - 1];
	}

	public String getIdentifierForURI(String itemTypeURI) {
		String[] s = segments();
		int i = typeIndex(s, itemTypeURI);
		// For service/1/product/12 and product, index 2 gives 12; when the type is last, as in
		// service/1/catalog, the result is null.
		return i >= 0 && i + 1 < s.length ? s[i + 1] : null;
	}

	public IItemHandle getHandleUpTo(String itemTypeURI) {
		String[] s = segments();
		int i = typeIndex(s, itemTypeURI);
		if (i < 0) {
			return null;
		}
		// Keeps the type and the identifier after it, so service/1/product/12 up to service gives
		// service/1. If the type is last, end is capped at the length and the whole list handle is
		// kept.
		int end = Math.min(i + 2, s.length);
		StringBuilder b = new StringBuilder();
		// Rejoining from segment 0 keeps the scheme and host of a full location, because the empty
		// segment after https: rebuilds the double slash.
		for (int k = 0; k < end; k++) {
			if (k > 0) {
				b.append('/');
			}
			b.append(s[k]);
		}
		// The result stays full or relative like this handle and keeps its explicit server
		// setting.
		return copyFlags(new ItemHandle(b.toString(), fullLocation));
	}

	public boolean containsURI(String itemTypeURI) {
		return typeIndex(segments(), itemTypeURI) >= 0;
	}

	public ItemType<?> getItemType() {
		String[] s = segments();
		if (s.length == 0) {
			return null;
		}
		// A list handle names its type last, while an item handle names it just before the
		// identifier, e.g. product for service/1/product/12.
		if (endsWithType(s)) {
			return ItemRegistry.INSTANCE.getItemType(s[s.length - 1]);
		}
		// A single identifier segment has no type before it, so the result is null.
		return s.length > 1 ? ItemRegistry.INSTANCE.getItemType(s[s.length - 2]) : null;
	}

	public IItemHandle append(IItemHandle handle) {
		String other = handle.getLocation();
		// Leading slashes of the appended location are dropped so the join has exactly one slash;
		// e.g. service/1 plus /catalog gives service/1/catalog.
		while (other.startsWith("/")) {
			other = other.substring(1);
		}
		// An empty side is left out instead of producing a stray slash.
		String joined = location.isEmpty() ? other : other.isEmpty() ? location : location + "/" + other;
		return copyFlags(new ItemHandle(joined, fullLocation));
	}

	private ItemHandle copyFlags(ItemHandle h) {
		// Copies only the explicit override, null included; a derived handle without one falls
		// back to its own location kind.
		h.internalServer = internalServer;
		return h;
	}

	/**
	 * The relative handle inside a full URL: the longest tail of the path made of registered item
	 * type URIs, each followed by an identifier (the last one may stand alone), going back no
	 * further than a top-level resource (service, customer), as the server base path may hold
	 * type names too.
	 *
	 * A location without a scheme is taken as it is.
	 *
	 * @return the relative handle, or null if the path holds none
	 */
	public static ItemHandle fromFullLocation(String fullLocation) {
		String path = fullLocation.trim();
		int scheme = path.indexOf("://");
		if (scheme < 0) {
			// An empty string gives null.
			return path.isEmpty() ? null : new ItemHandle(path, false); // already a location
		}
		// Skips the scheme and host, so the path starts after the first slash past "://". A URL
		// without such a slash has an empty path and yields null.
		int slash = path.indexOf('/', scheme + 3);
		path = slash < 0 ? "" : path.substring(slash + 1);
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		List<String> s = new ArrayList<String>();
		// Empty segments from doubled or leading slashes are skipped.
		for (String seg : path.split("/")) {
			if (!seg.isEmpty()) {
				s.add(seg);
			}
		}
		ItemRegistry registry = ItemRegistry.INSTANCE;
		int i = s.size() - 1;
		if (i >= 0 && registry.isItemTypeURI(s.get(i))) {
			i--; // a list handle ends with its type
		}
		int start = s.size();
		while (i >= 1 && registry.isItemTypeURI(s.get(i - 1))) {
			start = i - 1;
			i -= 2;
			if (ROOT_URIS.contains(s.get(start))) {
				break; // handles start at a top-level resource
			}
		}
		// When no pair was found but the path ends with a type URI, as in .../catalog, the bare
		// list handle catalog is returned.
		if (start == s.size() && !s.isEmpty() && registry.isItemTypeURI(s.get(s.size() - 1))) {
			start = s.size() - 1;
		}
		// Nothing usable was found, for example a path of unregistered segments or no path at all.
		if (start >= s.size()) {
			return null;
		}
		return new ItemHandle(String.join("/", s.subList(start, s.size())), false);
	}

	@Override
	public String toString() {
		return location;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the location counts; the full-location flag and the server setting are ignored,
		// matching hashCode.
		return obj instanceof ItemHandle && ((ItemHandle) obj).location.equals(location);
	}

	@Override
	public int hashCode() {
		return location.hashCode();
	}
}
