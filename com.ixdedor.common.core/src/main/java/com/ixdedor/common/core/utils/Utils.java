/*
 * Static helpers. The integer helpers report bad text as a BAD_REQUEST StatusException, and the
 * handle helper reports a location without a handle as BAD_RESPONSE. All JSON work goes through
 * the shared mapper of ItemSerializerDeserializer. Read and write failures are printed to standard
 * error and turned into a null result, or into no output from serialize, rather than thrown.
 */
package com.ixdedor.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.data.support.StatusException.StatusExceptionCode;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;

/**
 * Number conversions, and plain JSON to and from objects, lists and maps with the model's mapper
 * (handles travel as their locations). The JSON readers answer null for text they cannot read.
 */
public class Utils {

	public static boolean canConvertToInteger(String s) {
		try {
			// True for anything Integer.valueOf accepts, such as "-12" or "+7". False for "1.5", "
			// 3", values beyond int range such as "2147483648", and null.
			convertToInteger(s);
			return true;
		} catch (StatusException e) {
			return false;
		}
	}

	/**
	 * @throws StatusException BAD_REQUEST if the text is no integer
	 */
	public static Integer convertToInteger(String s) throws StatusException {
		try {
			// Integer.valueOf rejects null with a NumberFormatException too, so null also ends up
			// as the StatusException.
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			throw new StatusException(StatusExceptionCode.BAD_REQUEST, "Not an integer: " + s);
		}
	}

	public static String convertToString(Integer i) {
		return i == null ? null : i.toString();
	}

	/**
	 * @throws StatusException BAD_RESPONSE if the location holds no item handle
	 */
	public static IItemHandle getItemHandleFromFullLocation(String fullLocation) throws StatusException {
		// A null location skips the parse and gets the same exception as one that holds no handle.
		ItemHandle handle = fullLocation == null ? null : ItemHandle.fromFullLocation(fullLocation);
		if (handle == null) {
			throw new StatusException(StatusExceptionCode.BAD_RESPONSE, "No item handle in " + fullLocation);
		}
		return handle;
	}

	public static <T> T deserialize(Class<T> clazz, String json) {
		try {
			return ItemSerializerDeserializer.MAPPER.readValue(json, clazz);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T deserialize(Class<T> clazz, File file) {
		try {
			return ItemSerializerDeserializer.MAPPER.readValue(file, clazz);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> List<T> getListFromJsonString(Class<T> clazz, String json) {
		try {
			return ItemSerializerDeserializer.MAPPER.readValue(json,
					ItemSerializerDeserializer.MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the JSON object as a map (integers as Integer, booleans as Boolean, arrays as lists,
	 *         objects as maps), or null
	 */
	public static HashMap<String, Object> getMapFromJsonString(String json) {
		try {
			// The anonymous TypeReference subclass keeps the generic map type at runtime.
			return ItemSerializerDeserializer.MAPPER.readValue(json, new TypeReference<HashMap<String, Object>>() {
			});
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the object as JSON to the writer, which stays open.
	 */
	public static void serialize(Writer writer, Object object) {
		try {
			// AUTO_CLOSE_TARGET is turned off so the caller's writer stays open; the flush makes
			// buffered output reach the writer's target. A failure is printed and not rethrown, so
			// the caller cannot tell it from success.
			ItemSerializerDeserializer.MAPPER.writer().without(JsonGenerator.Feature.AUTO_CLOSE_TARGET).writeValue(writer, object);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the object as JSON, or null if it cannot be written
	 */
	public static String serializeToString(Object object) {
		try {
			// Returns null, not partial text, when writing fails.
			return ItemSerializerDeserializer.MAPPER.writeValueAsString(object);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
