/*
 * Stand-in for the speech SDK's result helper, not served here: joins the first word candidate of
 * each entry of the service's "ws" list.
 */
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++)
				text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
