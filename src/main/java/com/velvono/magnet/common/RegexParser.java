package com.velvono.magnet.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the matches of a regex into JSON objects, plus string helpers for scraped html.
 */
public class RegexParser {

	/**
	 * One JSONObject per match, in order; keys[i] holds capture group i + 1 ("" when the group
	 * did not take part). Keys beyond the pattern's group count are skipped.
	 */
	public JSONArray decodeData(String pattern, String text, String[] keys) {
		JSONArray result = new JSONArray();
		if (pattern == null || text == null || keys == null)
			return result;
		Matcher matcher = Pattern.compile(pattern).matcher(text);
		int groups = Math.min(keys.length, matcher.groupCount());
		while (matcher.find()) {
			JSONObject jobj = new JSONObject();
			try {
				for (int i = 0; i < groups; i++) {
					String value = matcher.group(i + 1);
					jobj.put(keys[i], value == null ? "" : value);
				}
			} catch (JSONException e) {
			}
			result.put(jobj);
		}
		return result;
	}

	/** Removes every whitespace character; null gives "". */
	public static String removeAllBlank(String in) {
		return StyleUtil.removeAllBlank(in);
	}

	/** Removes the tags, then every whitespace character; null gives "". */
	public static String removeHtmlAndBlank(String in) {
		return in == null ? "" : StyleUtil.removeAllBlank(StyleUtil.removeAllHTML(in));
	}

	/**
	 * Every segment from start to the next end after it, in order, the markers kept when include.
	 * Searching goes on after each end. Returns an empty array when there is none.
	 */
	public static String[] subString(String text, String start, String end, boolean include) {
		Vector<String> result = new Vector<String>();
		if (text != null && Utils.exist(start) && Utils.exist(end)) {
			int from = 0;
			while (true) {
				int s = text.indexOf(start, from);
				if (s < 0)
					break;
				int e = text.indexOf(end, s + start.length());
				if (e < 0)
					break;
				result.add(include ? text.substring(s, e + end.length())
						: text.substring(s + start.length(), e));
				from = e + end.length();
			}
		}
		return result.toArray(new String[result.size()]);
	}
}
