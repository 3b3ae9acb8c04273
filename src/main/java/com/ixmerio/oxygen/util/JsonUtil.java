/*
 * Wraps one shared Gson instance for both directions and turns any parse failure into a null
 * result, so callers check for null instead of catching.
 */
package com.ixmerio.oxygen.util;

import com.google.gson.Gson;

/**
 * JSON and beans through Gson (public fields, static nested classes).
 */
public class JsonUtil {
	/**
	 * Gson keeps no per-call state, so this one instance serves every thread.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Fills a bean of the given class from the JSON text. Text that is not JSON of that shape gives
	 * null, and so does null or empty text.
	 */
	public static <T> T getObjectFromJson(String json, Class<T> type) {
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The object as JSON text; null fields are left out, a null object gives "null".
	 */
	public static String getJsonFromObject(Object obj) {
		return gson.toJson(obj);
	}
}
