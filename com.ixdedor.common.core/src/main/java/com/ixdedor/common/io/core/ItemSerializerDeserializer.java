/*
 * Reads and writes model items as JSON through one shared ObjectMapper. Every call takes an
 * IOData, which is attached to the Jackson reader or writer as an attribute so custom
 * (de)serialisers such as ItemHandleJson can reach it; its view, if any, limits what is written.
 * Reading goes through read, which prefers a given content string over the IOData's reader.
 * Writing always builds the whole JSON string first and only then copies it to the IOData's
 * writer. Jackson IOExceptions are wrapped in DeserializeException or SerializeException.
 */
package com.ixdedor.common.io.core;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Reads and writes items as JSON (Jackson). The IOData of a call is handed to the handle and
 * reference (de)serialisers as the attribute {@code IOData.class}; its view selects what is
 * written. Unknown properties are skipped when reading, nulls are not written.
 */
public class ItemSerializerDeserializer {

	/** The one JSON mapper of the model library (also used by {@code Utils}). */
	public static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.setSerializationInclusion(JsonInclude.Include.NON_NULL);

	/**
	 * Substitutes an empty IOData for null so the attribute is always present and deserialisers
	 * that look it up always find one.
	 */
	private static IOData orEmpty(IOData data) {
		return data == null ? new IOData() : data;
	}

	/**
	 * Builds a new ObjectReader for each call and leaves MAPPER unchanged, so calls with different
	 * IOData never see each other's attribute.
	 */
	private ObjectReader reader(IOData data, JavaType type) {
		return MAPPER.readerFor(type).withAttribute(IOData.class, orEmpty(data));
	}

	private ObjectWriter writer(IOData data) {
		IOData d = orEmpty(data);
		ObjectWriter w = MAPPER.writer().withAttribute(IOData.class, d);
		// Without a view, every non-null property is written; with one, Jackson's view filtering
		// decides which properties appear.
		return d.getView() != null ? w.withView(d.getView()) : w;
	}

	private <T> T read(IOData data, JavaType type, String content) throws DeserializeException {
		try {
			// A non-null content string wins even when the IOData also has a reader.
			if (content != null) {
				return reader(data, type).readValue(content);
			}
			// The IOData is consulted only when content is null, and a null IOData here ends in
			// "Nothing to read".
			Reader r = data == null ? null : data.getReader();
			if (r == null) {
				throw new DeserializeException("Nothing to read");
			}
			return reader(data, type).readValue(r);
		} catch (IOException e) {
			throw new DeserializeException("Cannot read " + type + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Reads one item of the given class from the content (or, if it is null, from the IOData's
	 * reader).
	 */
	public <T> T deserialize(IOData data, Class<T> clazz, String content) throws DeserializeException {
		return read(data, MAPPER.getTypeFactory().constructType(clazz), content);
	}

	/**
	 * Reads a JSON array of items of the given class.
	 */
	public <T> List<T> deserializeList(IOData data, Class<T> clazz, String content) throws DeserializeException {
		// constructCollectionType keeps the element class, so each array entry is read as clazz
		// rather than as a generic map.
		return read(data, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz), content);
	}

	/**
	 * Writes the object to the IOData's writer (which stays open).
	 */
	public void serialize(IOData data, Object object) throws SerializeException {
		Writer w = data == null ? null : data.getWriter();
		if (w == null) {
			throw new SerializeException("No writer to write to");
		}
		try {
			// Because the string is built first, a Jackson failure writes nothing to the writer.
			// serializeToString's SerializeException passes through unchanged; only write or flush
			// errors are wrapped below.
			w.write(serializeToString(data, object));
			// The writer is flushed but not closed, so the caller can keep writing to it.
			w.flush();
		} catch (IOException e) {
			throw new SerializeException("Cannot write " + object, e);
		}
	}

	/**
	 * @return the JSON of the object
	 */
	public String serializeToString(IOData data, Object object) throws SerializeException {
		try {
			StringWriter sw = new StringWriter();
			// Passes the same IOData through writer, so serialisers on MAPPER can read it and its
			// view applies.
			writer(data).writeValue(sw, object);
			return sw.toString();
		} catch (IOException e) {
			throw new SerializeException("Cannot write " + object + ": " + e.getMessage(), e);
		}
	}
}
