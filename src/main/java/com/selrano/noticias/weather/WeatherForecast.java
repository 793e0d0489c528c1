/*
 * Keeps up to seven daily forecast entries for a location and records when a full week of updates
 * was last loaded. addForecastItem fills or replaces one entry by day index and counts each
 * accepted call. loadData fills the location fields, and once that count reaches seven it resets
 * the count and stamps the current time. Temperatures are stored as parsed and converted on read
 * according to the app's scale.
 */
package com.selrano.noticias.weather;

import android.text.format.Time;
import android.util.Log;

import com.selrano.noticias.NoticiasAppContext;

import java.util.ArrayList;
import java.util.HashMap;

public class WeatherForecast extends Location {

	/**
	 * A non-static inner class, so getMaxTemp and getMinTemp read the enclosing forecast's APPMAN
	 * on every call.
	 */
	public class WeatherForecastItem {
		public String m_dayName = "";
		public String m_iconName = "";
		public Integer m_tempMin = 0;
		public Integer m_tempMax = 0;

		public int getIconSmallDrawable() {
			return WeatherManager.getInstance().getSmallIcon(m_iconName);
		}
		
		public Integer getMaxTemp(){
			return (APPMAN.getTemperatureScale() == NoticiasAppContext.TemperatureScale.FAHRENHEIT) ? this.m_tempMax : WeatherManager.fahrenheitToCelsius(this.m_tempMax);
		}
		
		public Integer getMinTemp(){
			return (APPMAN.getTemperatureScale() == NoticiasAppContext.TemperatureScale.FAHRENHEIT) ? this.m_tempMin : WeatherManager.fahrenheitToCelsius(this.m_tempMin);
		}
	};

	private final String TAG = "WeatherForecast";
	/**
	 * Bounds the valid item index (0 to 6) and is the count that triggers the timestamp update in
	 * loadData.
	 */
	private static final Integer DAYS_IN_WEEK = 7;

	private Time m_timestamp = null;
	/**
	 * Counts accepted addForecastItem calls since the last reset, and a repeated index counts
	 * again, so seven calls for the same day also reach seven.
	 */
	private Integer m_numDaysUpdated = 0;
	
	private WeatherManager WEATHERMAN;
	private NoticiasAppContext APPMAN;

	/**
	 * May contain null slots for days that have not been sent yet; see addForecastItem.
	 */
	ArrayList<WeatherForecastItem> m_items = null;

	public WeatherForecast(String city, String zipCode) {
		super(city, zipCode);
		WEATHERMAN = WeatherManager.getInstance();
		APPMAN = (NoticiasAppContext) NoticiasAppContext.getAppContext();
		m_timestamp = new Time();
		m_timestamp.set(1, 1, 1, 1, 1, 2001);
		// The argument is only the initial capacity; the list starts empty, with a size of 0.
		m_items = new ArrayList<WeatherForecast.WeatherForecastItem>(DAYS_IN_WEEK);
	}

	/**
	 * Example: with two items and index 4, a new item is made, the list is padded with nulls to
	 * size 4, and the item is added at 4, giving size 5. A later call with index 1 reuses and
	 * overwrites item 1 in place. Returns false and changes nothing for an index outside 0 to 6.
	 */
	public Boolean addForecastItem(int index, HashMap<String, String> attributes) {
		// Only add the item if the index is within the week
		Boolean bRetVal = false;

		if (index > -1 && index < WeatherForecast.DAYS_IN_WEEK) {
			WeatherForecastItem item = null;
			// A slot that is still null from padding gets a fresh item instead of being reused.
			if (index < m_items.size()) {
				item = m_items.get(index);
				if (item == null) {
					item = new WeatherForecastItem();
				}
			} else {
				Log.i(TAG, "Comes here!");
				item = new WeatherForecastItem();
			}

			item.m_dayName = attributes.get("name");
			item.m_iconName = attributes.get("icon");
			// A missing or non-numeric low or high throws out of this method before the list or
			// the count change, though a reused item may already have its new name and icon.
			item.m_tempMin = Integer.valueOf(attributes.get("low"));
			item.m_tempMax = Integer.valueOf(attributes.get("high"));

			// Put the item at the index it belongs to, replacing the old one for that day; days not sent yet stay null
			while (m_items.size() < index) m_items.add(null);
			if (index < m_items.size()) m_items.set(index, item); else m_items.add(index, item);
			m_numDaysUpdated = m_numDaysUpdated + 1;
			bRetVal = true;
		}

		return bRetVal;
	}

	/**
	 * Unlike WeatherCurrent.loadData there is no try here, so a missing or non-numeric date field
	 * throws to the caller before the count check runs.
	 */
	public void loadData(HashMap<String, String> attributes) {
		m_originCity = attributes.get("name");
		m_state = attributes.get("state");
		m_country = attributes.get("country");
		m_month = Integer.valueOf(attributes.get("mon"));
		m_day = Integer.valueOf(attributes.get("day"));
		m_minute = Integer.valueOf(attributes.get("min"));
		m_hour = Integer.valueOf(attributes.get("hr"));

		// Only an exact count of seven stamps the time and resets the count to 0; at any other
		// count, the count and timestamp stay as they are.
		if (m_numDaysUpdated.intValue() == WeatherForecast.DAYS_IN_WEEK) {
			m_numDaysUpdated = 0;
			m_timestamp.setToNow();
		}
	}

	public void printWeather() {
		Log.i(TAG, "Print the forecast weather....");
		Log.i(TAG, "Measure in " + m_originCity);
		Log.i(TAG, "State : " + m_state);
		Log.i(TAG, "Country : " + m_country);
		Log.i(TAG, "Month : " + m_month.toString());
		Log.i(TAG, "Day : " + m_day.toString());
		Log.i(TAG, "Minute : " + m_minute.toString());
		Log.i(TAG, "Hour : " + m_hour.toString());

		final int size = m_items.size();
		for (int i = 0; i < size; i++) {
			Log.i(TAG, "Forecast for Day " + (i + 1));
			WeatherForecastItem item = m_items.get(i);
			// Null padding slots still log their "Forecast for Day" header, but have no details to
			// print.
			if (item == null) continue;

			Log.i(TAG, "Day Name : " + item.m_dayName);
			Log.i(TAG, "Icon Name : " + item.m_iconName);
			Log.i(TAG, "Temp Max : " + item.m_tempMax);
			Log.i(TAG, "Temp Min : " + item.m_tempMin);
		}
	}

	/**
	 * Returns null for an index out of range and also for a padded slot that has not been filled
	 * yet.
	 */
	public WeatherForecastItem getDayForecastDetail(int nDay) {
		if (nDay > -1 && nDay < m_items.size())
			return m_items.get(nDay);
		return null;
	}

	public Time getTimeStamp() {
		return m_timestamp;
	}
}
