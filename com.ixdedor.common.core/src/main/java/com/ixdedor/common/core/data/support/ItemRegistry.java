/*
 * Maps item type URIs and item classes to their ItemType, which ItemType's constructor fills in. A
 * URI lookup that misses the first time initialises every class named in ITEM_CLASSES, which runs
 * their static initialisers and so their registrations, and then looks again. Class lookups never
 * trigger that loading and walk up the superclass chain instead. The maps are concurrent and the
 * loaded flag is volatile, so registration from class initialisation and lookups may run on
 * different threads.
 */
package com.ixdedor.common.core.data.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ixdedor.common.core.IItem;

/**
 * All item types by URI and by class. Item types register themselves when their item class is
 * initialised; a lookup that misses initialises the item classes of the library once, so a type is
 * found even before its class was used.
 */
public class ItemRegistry {

	/**
	 * Created when this class is initialised, so the instance exists before the first ItemType
	 * constructor calls register on it.
	 */
	public static final ItemRegistry INSTANCE = new ItemRegistry();

	/** The item classes that declare an ITEM_TYPE. */
	private static final String[] ITEM_CLASSES = {
			"com.ixdedor.common.core.data.Service",
			"com.ixdedor.common.core.data.album.Album",
			"com.ixdedor.common.core.data.customer.AbstractCustomer",
			"com.ixdedor.common.core.data.gallery.GalleryConfig",
			"com.ixdedor.common.core.data.lab.Background",
			"com.ixdedor.common.core.data.lab.BackgroundSet",
			"com.ixdedor.common.core.data.lab.Catalog",
			"com.ixdedor.common.core.data.lab.Category",
			"com.ixdedor.common.core.data.lab.Node",
			"com.ixdedor.common.core.data.lab.Product",
			"com.ixdedor.common.core.data.lab.ProductGroup",
			"com.ixdedor.common.core.data.lab.option.Option",
			"com.ixdedor.common.core.data.lab.option.OptionGroup",
			"com.ixdedor.common.core.data.order.GalleryOrder",
			"com.ixdedor.common.core.data.order.ServiceOrder",
			"com.ixdedor.publisher.common.core.CustomDataSpec",
			"com.ixdedor.publisher.common.core.StandardGallery",
			"com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign",
			"com.ixdedor.publisher.common.core.data.pricesheet.Discount",
			"com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet" };

	/**
	 * Concurrent maps, because registration happens inside whatever thread first initialises an
	 * item class.
	 */
	private final Map<String, ItemType<?>> byURI = new ConcurrentHashMap<String, ItemType<?>>();
	private final Map<Class<?>, ItemType<?>> byClass = new ConcurrentHashMap<Class<?>, ItemType<?>>();
	/**
	 * Volatile so the unsynchronised check in getItemType sees the flag once loadItemClasses has
	 * set it.
	 */
	private volatile boolean classesLoaded;

	private ItemRegistry() {
	}

	void register(ItemType<?> type) {
		// putIfAbsent keeps the first ItemType registered for a URI or class; a later one with the
		// same key is ignored.
		byURI.putIfAbsent(type.getItemTypeURI(), type);
		// A type without an item class can only be found by URI.
		if (type.getItemClass() != null) {
			byClass.putIfAbsent(type.getItemClass(), type);
		}
	}

	/**
	 * @return the item type with the given URI, or null if there is none
	 */
	public ItemType<?> getItemType(String itemTypeURI) {
		if (itemTypeURI == null) {
			return null;
		}
		ItemType<?> type = byURI.get(itemTypeURI);
		// Loading runs at most once; after it, a miss returns null straight away without retrying.
		if (type == null && !classesLoaded) {
			loadItemClasses();
			type = byURI.get(itemTypeURI);
		}
		return type;
	}

	/**
	 * @return the item type of the given class or of its nearest superclass that has one
	 */
	public ItemType<?> getItemType(Class<? extends IItem> clazz) {
		// A class without its own entry gets the type of its nearest registered superclass; if it
		// reaches Object without a match, the result is null.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			ItemType<?> type = byClass.get(c);
			if (type != null) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return whether the given segment is the URI of an item type
	 */
	public boolean isItemTypeURI(String segment) {
		return getItemType(segment) != null;
	}

	/**
	 * Synchronised, and the flag is checked again inside, so two threads that miss at the same
	 * moment initialise the classes only once.
	 */
	private synchronized void loadItemClasses() {
		if (classesLoaded) {
			return;
		}
		for (String name : ITEM_CLASSES) {
			try {
				// Passing true for initialisation runs the static initialiser that creates the
				// class's ITEM_TYPE and thereby registers it.
				Class.forName(name, true, ItemRegistry.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				// not part of this build
			}
		}
		// Set only after every name has been tried, so a missing class is not tried again later.
		classesLoaded = true;
	}
}
