package com.selrano.noticias.util;

import java.net.URLDecoder;
import java.util.HashMap;

public class TrackerUtil {

	/**
	 * Reads the ad-targeting parameters (CHANNEL, SUBCHANNEL, CONTENT ...) from the query string of a
	 * tracking-pixel URL. Returns an empty map for a null, empty or malformed URL.
	 */
	public static HashMap<String, String> getTargetParamsFromTrackingImage(String trackingUrl) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (trackingUrl == null || trackingUrl.indexOf('?') < 0) {
			return params;
		}
		String query = trackingUrl.substring(trackingUrl.indexOf('?') + 1);
		if (query.indexOf('#') >= 0) {
			query = query.substring(0, query.indexOf('#'));
		}
		try {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				String key = (equals < 0) ? pair : pair.substring(0, equals);
				String value = (equals < 0) ? "" : pair.substring(equals + 1);
				if (key.length() > 0) {
					params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				}
			}
		} catch (Exception e) {
			params.clear();
		}
		return params;
	}
}
