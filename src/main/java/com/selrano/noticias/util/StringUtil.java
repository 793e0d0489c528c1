package com.selrano.noticias.util;

public class StringUtil {

	/**
	 * Upper-cases the first letter of every word: "partly cloudy" gives "Partly Cloudy". null stays null.
	 */
	public static String capitalizeAll(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(text.length());
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				wordStart = true;
				result.append(c);
			} else if (wordStart) {
				wordStart = false;
				result.append(Character.toUpperCase(c));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
