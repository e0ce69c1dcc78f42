/*
 * Converts item handles to and from JSON strings for Jackson. Serializer writes a handle as
 * nothing but its location string. Deserializer accepts only a string token and takes the base URI
 * from the IOData attached to the Jackson context. It passes both to toHandle, which decides
 * between a relative and a full handle. toHandle is public and static, so code outside Jackson can
 * apply the same rule.
 */
package com.ixdedor.common.io.core;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.ItemHandle;

/**
 * The JSON form of item handles: a handle travels as its location string. When read, a location
 * that starts with the base URI of the IOData is taken relative to it; any other full URL is kept
 * as a full location.
 */
public class ItemHandleJson {

	/**
	 * The output is a bare JSON string, not an object, which is the only shape the Deserializer
	 * below accepts back.
	 */
	public static class Serializer extends JsonSerializer<IItemHandle> {
		@Override
		public void serialize(IItemHandle value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			gen.writeString(value.getLocation());
		}
	}

	public static class Deserializer extends JsonDeserializer<IItemHandle> {
		@Override
		public IItemHandle deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			// Any token other than a string, such as an object, number or array, goes to the
			// context's unexpected-token handling, which by default reports a mismatched input
			// error instead of returning a handle.
			if (p.currentToken() != JsonToken.VALUE_STRING) {
				return (IItemHandle) ctxt.handleUnexpectedToken(IItemHandle.class, p);
			}
			// The IOData comes from the context; ItemSerializerDeserializer always attaches one
			// under IOData.class, an empty one if its caller passed null.
			return toHandle(p.getText(), IOData.from(ctxt).getUri());
		}
	}

	/**
	 * @return the handle for a location read from a document of the server with the given base URI
	 */
	public static ItemHandle toHandle(String location, String baseUri) {
		// Example: base "srv/" with location "srv/galleries/7" gives the handle "galleries/7",
		// built with false as its second argument, while "other/galleries/7" keeps the
		// one-argument form. A null or empty base never strips anything, and location must not be
		// null when a base is given because startsWith is called on it.
		if (baseUri != null && !baseUri.isEmpty() && location.startsWith(baseUri)) {
			return new ItemHandle(location.substring(baseUri.length()), false);
		}
		return new ItemHandle(location);
	}
}
