package com.lannovik.acsp.software.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON解析: turns a JSON object into a Map and a JSON array of objects into a List of Maps.
 * Nested objects and arrays keep their JSON text, JSON null becomes the text "null", other values
 * stay String, Integer, Long, Double or Boolean. Text that is not JSON of the expected kind
 * gives null.
 */
public class JsonAnalyze {
	private static JsonAnalyze instance = null;

	private JsonAnalyze() {
	}

	public static synchronized JsonAnalyze getInstance() {
		if (instance == null) {
			instance = new JsonAnalyze();
		}
		return instance;
	}

	/**
	 * 解析json对象
	 * 
	 * @param json
	 * @return the fields of the object, or null when json is null, blank or not a JSON object
	 */
	public Map<String, Object> getbyJsonObject(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return toMap(new JSONObject(json.trim()));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 解析json数组
	 * 
	 * @param json
	 * @return one map per object in the array (other elements are left out), or null when json
	 *         is null, blank or not a JSON array
	 */
	public List<Map<String, Object>> getByJsonArray(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json.trim());
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item instanceof JSONObject) {
					list.add(toMap((JSONObject) item));
				}
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

	private Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.get(key);
			if (value instanceof JSONObject || value instanceof JSONArray) {
				value = value.toString();
			} else if (value == JSONObject.NULL) {
				value = "null";
			}
			map.put(key, value);
		}
		return map;
	}
}
