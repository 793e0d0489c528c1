/*
 * Stand-in for the Gigya socialize SDK (com.gigya.socialize), which no package registry serves.
 * GSObject is the SDK's key/value object for request parameters, backed here by an org.json JSONObject.
 */
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

public class GSObject {

	final JSONObject m_json;

	public GSObject() {
		m_json = new JSONObject();
	}

	/** Parses a JSON object text; throws if the text is not one. */
	public GSObject(String json) throws Exception {
		m_json = new JSONObject(json);
	}

	public void put(String key, String value) {
		putValue(key, value);
	}

	public void put(String key, GSObject value) {
		putValue(key, value.m_json);
	}

	public void put(String key, GSArray value) {
		putValue(key, value.m_json);
	}

	private void putValue(String key, Object value) {
		try {
			m_json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return m_json.toString();
	}
}
