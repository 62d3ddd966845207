package com.velvono.magnet.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Lenient JSON helpers: null or unparsable text gives null instead of an exception.
 */
public class JsonUtils {

	public static JSONObject obj(String json) {
		if (json == null)
			return null;
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray array(String json) {
		if (json == null)
			return null;
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Reads a JSON array of "Name:Value" strings, e.g. ["Referer:http"] gives Referer = "http":
	 * the value is only the text between the first and second ':'. Returns null for null or
	 * unparsable text; a malformed entry stops reading but keeps the headers already read.
	 */
	public static HashMap<String, String> jsonArrayStringToHeaderMap(String json) {
		JSONArray jheads = array(json);
		if (jheads == null)
			return null;
		HashMap<String, String> maps = new HashMap<String, String>();
		try {
			for (int i = 0; i < jheads.length(); i++) {
				String[] head = jheads.optString(i).split(":");
				maps.put(head[0], head[1]);
			}
		} catch (RuntimeException e) {
		}
		return maps;
	}
}
