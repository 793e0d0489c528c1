/*
 * Stand-in for the Gigya socialize SDK (com.gigya.socialize), which no package registry serves.
 * GSArray is the SDK's list of GSObjects for request parameters, backed here by an org.json JSONArray.
 */
package com.gigya.socialize;

import org.json.JSONArray;

public class GSArray {

	final JSONArray m_json = new JSONArray();

	public void add(GSObject value) {
		m_json.put(value.m_json);
	}

	@Override
	public String toString() {
		return m_json.toString();
	}
}
