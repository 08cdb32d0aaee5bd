package com.garlalor.ygrz.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON to Map and back.
 */
public class JsonUtil {

	/**
	 * Reads a JSON object into a map. Nested objects and arrays are kept as their JSON text, and
	 * JSON null as null. Returns null when the text is not a JSON object.
	 */
	public static Map<String, Object> getMapByJsonStr(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(json);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = jo.get(key);
				if (value == JSONObject.NULL) {
					value = null;
				} else if (!(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)) {
					value = value.toString();
				}
				map.put(key, value);
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the map as JSON object text. Chinese and other non-ASCII text is written as is,
	 * not as \\u escapes.
	 */
	public static String returnJsonForMap_zh(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}
