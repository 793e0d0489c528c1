/*
 * Parses one record of current conditions from a string map into typed fields, and converts
 * temperatures on read according to the app's temperature scale. Values read before loadData are
 * the defaults of 0, empty strings or 1. The timestamp keeps its fixed construction value until a
 * loadData call parses every field without an exception.
 */
package com.selrano.noticias.weather;

import android.text.format.Time;
import android.util.Log;

import com.selrano.noticias.NoticiasAppContext;

import java.util.HashMap;

public class WeatherCurrent extends Location {

	private final String TAG = "WeatherCurrent";

	private Integer m_temperature = 0;
	private Integer m_feelslike = 0;
	private Integer m_humidity = 0;
	private Integer m_speed = 0;
	private String m_windDirection = "";
	private Double m_pressure = 0.0;
	private Double m_visibility = 0.0;
	private String m_icon = "";
	private String m_sky = "";

	/**
	 * Holds the fixed time set in the constructor until a fully successful loadData moves it to
	 * the current time.
	 */
	private Time m_timestamp = null;
	
	private WeatherManager WEATHERMAN;
	private NoticiasAppContext APPMAN;

	public WeatherCurrent(String city, String zipCode) {
		super(city, zipCode);
		
		WEATHERMAN = WeatherManager.getInstance();
		APPMAN = (NoticiasAppContext) NoticiasAppContext.getAppContext();
		m_timestamp = new Time();
		// Time.set takes second, minute, hour, day of month, month and year, in that order.
		m_timestamp.set(1, 1, 1, 1, 1, 2001);
	}

	/**
	 * Reads the keys name, state, country, mon, day, min, hr, temp, feelslike, rh, wspd, wdir,
	 * bar, visibility, icon and sky. A missing or non-numeric value throws inside the try and the
	 * exception is only logged, so fields parsed before it keep their new values, later fields
	 * keep their old ones, and the timestamp does not move.
	 */
	public void loadData(HashMap<String, String> attributes) {

		try {
			m_originCity = attributes.get("name");
			m_state = attributes.get("state");
			m_country = attributes.get("country");
			m_month = Integer.valueOf(attributes.get("mon"));
			m_day = Integer.valueOf(attributes.get("day"));
			m_minute = Integer.valueOf(attributes.get("min"));
			m_hour = Integer.valueOf(attributes.get("hr"));
			m_temperature = Integer.valueOf(attributes.get("temp"));
			m_feelslike = Integer.valueOf(attributes.get("feelslike"));
			m_humidity = Integer.valueOf(attributes.get("rh"));
			m_speed = Integer.valueOf(attributes.get("wspd"));
			m_windDirection = attributes.get("wdir");
			m_pressure = Double.valueOf(attributes.get("bar"));
			m_visibility = Double.valueOf(attributes.get("visibility"));
			m_icon = attributes.get("icon");
			m_sky = attributes.get("sky");

			// Reached only when every parse above succeeded.
			m_timestamp.setToNow();
		} catch (Exception e) {
			Log.e(TAG, "Exception while loading weather data");
		}
		
	}

	public void printWeather() {
		Log.i(TAG, "Print the current weather....");
		Log.i(TAG, "Measure in " + m_originCity);
		Log.i(TAG, "State : " + m_state);
		Log.i(TAG, "Country : " + m_country);
		Log.i(TAG, "Month : " + m_month.toString());
		Log.i(TAG, "Day : " + m_day.toString());
		Log.i(TAG, "Minute : " + m_minute.toString());
		Log.i(TAG, "Hour : " + m_hour.toString());
		Log.i(TAG, "Temperature : " + m_temperature.toString());
		Log.i(TAG, "Feels like : " + m_feelslike.toString());
		Log.i(TAG, "Humidity : " + m_humidity.toString());
		Log.i(TAG, "Wind Speed : " + m_speed.toString());
		Log.i(TAG, "Pressure : " + m_pressure.toString());
		Log.i(TAG, "Visibility " + m_visibility.toString());
		Log.i(TAG, "Icon : " + m_icon);
		Log.i(TAG, "Sky : " + m_sky);
	}

	public Integer getTemperature() {
		// The stored value is returned unchanged when the scale is Fahrenheit and passed to
		// fahrenheitToCelsius otherwise. The scale is checked on each call, so changing the
		// setting affects the next read without reloading.
		if(APPMAN.getTemperatureScale() == NoticiasAppContext.TemperatureScale.FAHRENHEIT){
			return this.m_temperature;
		}else{
			return WeatherManager.fahrenheitToCelsius(this.m_temperature);
		}
		
	}

	public Integer getFeelslike() {
		if(APPMAN.getTemperatureScale() == NoticiasAppContext.TemperatureScale.FAHRENHEIT){
			return this.m_feelslike;
		}else{
			return WeatherManager.fahrenheitToCelsius(this.m_feelslike);
		}
	}

	/**
	 * Humidity, wind speed, pressure and visibility are returned as parsed, with no conversion for
	 * the temperature scale.
	 */
	public Integer getHumidity() {
		return this.m_humidity;
	}

	public Integer getSpeed() {
		return this.m_speed;
	}

	public String getWindDirection() {
		return this.m_windDirection;
	}

	public Double getPressure() {
		return this.m_pressure;
	}

	public Double getVisibility() {
		return this.m_visibility;
	}

	/**
	 * The stored icon name is mapped to a drawable by WeatherManager; before loadData the name is
	 * an empty string.
	 */
	public int getIconSmallDrawable() {
		return WeatherManager.getInstance().getSmallIcon(m_icon);
	}

	public int getIconBigDrawable() {
		return WeatherManager.getInstance().getBigIcon(m_icon);
	}

	public String getSky() {
		return this.m_sky;
	}

	public Time getTimeStamp() {
		return this.m_timestamp;
	}
}
