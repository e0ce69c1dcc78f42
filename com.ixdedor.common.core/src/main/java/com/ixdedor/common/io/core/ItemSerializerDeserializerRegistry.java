/*
 * Keeps the item serialisers by lowercase format name in one shared instance. The private
 * constructor registers the JSON serialiser, and nothing in this class adds or removes entries
 * afterwards, so getDefault never returns null.
 */
package com.ixdedor.common.io.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The item serialisers by format name. JSON ("json") is the default and the only format.
 */
public class ItemSerializerDeserializerRegistry {

	public static final ItemSerializerDeserializerRegistry INSTANCE = new ItemSerializerDeserializerRegistry();

	public static final String JSON = "json";

	private final Map<String, ItemSerializerDeserializer> byName = new ConcurrentHashMap<String, ItemSerializerDeserializer>();

	private ItemSerializerDeserializerRegistry() {
		byName.put(JSON, new ItemSerializerDeserializer());
	}

	public ItemSerializerDeserializer getDefault() {
		return byName.get(JSON);
	}

	/**
	 * @return the serialiser for the format, or null if there is none
	 */
	public ItemSerializerDeserializer getSerializerDeserializer(String name) {
		// The name is lowercased before lookup, so "JSON" and "Json" both find the "json" entry. A
		// null name gives null without touching the map, which rejects null keys.
		return name == null ? null : byName.get(name.toLowerCase());
	}
}
