/*
 * Holds a location: the city and zip code given at construction, plus origin city, state, country
 * and month, day, hour and minute fields that subclasses fill from feed data; until then the
 * strings are empty and the numbers are 1.
 */
package com.selrano.noticias.weather;

public class Location {

	protected String m_city = "";

	protected String m_zipCode = "";

	protected String m_originCity = "";

	protected String m_state = "";

	protected String m_country = "";

	protected Integer m_month = 1;

	protected Integer m_day = 1;

	protected Integer m_minute = 1;

	protected Integer m_hour = 1;

	public Location(String city, String zipCode) {
		m_city = city;
		m_zipCode = zipCode;
	}

	public String getCity() {
		return m_city;
	}

	public String getZipCode() {
		return m_zipCode;
	}

	public String getOriginCity() {
		return m_originCity;
	}

	public String getState() {
		return m_state;
	}

	public String getCountry() {
		return m_country;
	}

	public Integer getMonth() {
		return m_month;
	}

	public Integer getDay() {
		return m_day;
	}

	public Integer getMinute() {
		return m_minute;
	}

	public Integer getHour() {
		return m_hour;
	}
}
