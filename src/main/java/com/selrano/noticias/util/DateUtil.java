package com.selrano.noticias.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	// Input dates (server dates, Date.toString()) are English; the screens are Spanish.
	private static final Locale INPUT_LOCALE = Locale.US;
	private static final Locale OUTPUT_LOCALE = new Locale("es");

	/**
	 * Reformats a date string from inPattern to outPattern. Returns "" for a null or unparsable date.
	 */
	public static String dateFormatter(String date, String inPattern, String outPattern) {
		if (date == null) {
			return "";
		}
		try {
			Date parsed = new SimpleDateFormat(inPattern, INPUT_LOCALE).parse(date);
			return new SimpleDateFormat(outPattern, OUTPUT_LOCALE).format(parsed);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * Parses a date string; returns the current date if it can't be parsed.
	 */
	public static Date stringToDate(String date, String pattern) {
		if (date != null) {
			try {
				return new SimpleDateFormat(pattern, INPUT_LOCALE).parse(date);
			} catch (ParseException e) {
			}
		}
		return new Date();
	}
}
