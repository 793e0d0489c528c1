/*
 * Keeps one shared instance that caches current conditions and forecasts per zip code and
 * refreshes them over HTTP. A getter taking city and zip code returns the cached object while its
 * own timestamp is under half an hour old. Otherwise it builds a request URL, issues a GET through
 * HttpRestClient and feeds the response stream to XMLWeatherParser. It returns the cached object
 * when parsing succeeds, and null when the request or the parse fails. Two static tables turn icon
 * paths sent by the service into small or large drawable ids.
 */
package com.selrano.noticias.weather;

import android.text.format.Time;
import android.util.Log;

import com.selrano.noticias.R;
import com.selrano.noticias.httprestclient.HttpRestClient;
import com.selrano.noticias.parser.XMLWeatherParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class WeatherManager
{
	private final String TAG = "WeatherManager";
	/**
	 * Values sent as the weatherType query parameter: CURRENT for current conditions, FORECAST for
	 * forecasts.
	 */
	private static final String CURRENT = "c";
	private static final String FORECAST = "f";
	/**
	 * 1,800,000 milliseconds, used both as the cache lifetime and as the step by which the URL
	 * timestamp advances.
	 */
	private static final Integer HALF_AN_HOUR = 30 * 60 * 1000;
	/**
	 * Timestamp embedded in every request URL, shared by both kinds of request; the constructor
	 * sets it to the creation time.
	 */
	private Time m_timeStamp = null;

	/**
	 * Keyed by zip code. Entries are stored before their first fetch and stay in the map even when
	 * that fetch or its parse fails.
	 */
	private HashMap<String, WeatherCurrent> m_currentWeatherList = null;
	private HashMap<String, WeatherForecast> m_forecastWeatherList = null;
	private static WeatherManager m_manager = null;

	private WeatherManager()
	{
		m_currentWeatherList = new HashMap<String, WeatherCurrent>();
		m_forecastWeatherList = new HashMap<String, WeatherForecast>();
		m_timeStamp = new Time();
		m_timeStamp.setToNow();
	}

	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards, so
	 * every caller shares both caches and the URL timestamp.
	 */
	public static WeatherManager getInstance()
	{
		if (m_manager == null)
		{
			m_manager = new WeatherManager();
		}
		return m_manager;
	}

	// Icon paths sent by the weather service, mapped to bundled drawables
	private static String leader = "/www/fsync/clima/";
	private static String trailer = ".png";
	private static HashMap<String, Integer> icon_small = new HashMap<String, Integer>(
			40);
	private static HashMap<String, Integer> icon_big;

	/**
	 * Both tables hold the same forty keys, leader + n + trailer for n from 1 to 40, so the path
	 * leader + "7" + trailer maps to clima_small_7 and clima_big_7.
	 */
	static
	{
		icon_small.put(leader + "1" + trailer, R.drawable.clima_small_1);
		icon_small.put(leader + "2" + trailer, R.drawable.clima_small_2);
		icon_small.put(leader + "3" + trailer, R.drawable.clima_small_3);
		icon_small.put(leader + "4" + trailer, R.drawable.clima_small_4);
		icon_small.put(leader + "5" + trailer, R.drawable.clima_small_5);
		icon_small.put(leader + "6" + trailer, R.drawable.clima_small_6);
		icon_small.put(leader + "7" + trailer, R.drawable.clima_small_7);
		icon_small.put(leader + "8" + trailer, R.drawable.clima_small_8);
		icon_small.put(leader + "9" + trailer, R.drawable.clima_small_9);
		icon_small.put(leader + "10" + trailer, R.drawable.clima_small_10);
		icon_small.put(leader + "11" + trailer, R.drawable.clima_small_11);
		icon_small.put(leader + "12" + trailer, R.drawable.clima_small_12);
		icon_small.put(leader + "13" + trailer, R.drawable.clima_small_13);
		icon_small.put(leader + "14" + trailer, R.drawable.clima_small_14);
		icon_small.put(leader + "15" + trailer, R.drawable.clima_small_15);
		icon_small.put(leader + "16" + trailer, R.drawable.clima_small_16);
		icon_small.put(leader + "17" + trailer, R.drawable.clima_small_17);
		icon_small.put(leader + "18" + trailer, R.drawable.clima_small_18);
		icon_small.put(leader + "19" + trailer, R.drawable.clima_small_19);
		icon_small.put(leader + "20" + trailer, R.drawable.clima_small_20);
		icon_small.put(leader + "21" + trailer, R.drawable.clima_small_21);
		icon_small.put(leader + "22" + trailer, R.drawable.clima_small_22);
		icon_small.put(leader + "23" + trailer, R.drawable.clima_small_23);
		icon_small.put(leader + "24" + trailer, R.drawable.clima_small_24);
		icon_small.put(leader + "25" + trailer, R.drawable.clima_small_25);
		icon_small.put(leader + "26" + trailer, R.drawable.clima_small_26);
		icon_small.put(leader + "27" + trailer, R.drawable.clima_small_27);
		icon_small.put(leader + "28" + trailer, R.drawable.clima_small_28);
		icon_small.put(leader + "29" + trailer, R.drawable.clima_small_29);
		icon_small.put(leader + "30" + trailer, R.drawable.clima_small_30);
		icon_small.put(leader + "31" + trailer, R.drawable.clima_small_31);
		icon_small.put(leader + "32" + trailer, R.drawable.clima_small_32);
		icon_small.put(leader + "33" + trailer, R.drawable.clima_small_33);
		icon_small.put(leader + "34" + trailer, R.drawable.clima_small_34);
		icon_small.put(leader + "35" + trailer, R.drawable.clima_small_35);
		icon_small.put(leader + "36" + trailer, R.drawable.clima_small_36);
		icon_small.put(leader + "37" + trailer, R.drawable.clima_small_37);
		icon_small.put(leader + "38" + trailer, R.drawable.clima_small_38);
		icon_small.put(leader + "39" + trailer, R.drawable.clima_small_39);
		icon_small.put(leader + "40" + trailer, R.drawable.clima_small_40);

		icon_big = new HashMap<String, Integer>(40);
		icon_big.put(leader + "1" + trailer, R.drawable.clima_big_1);
		icon_big.put(leader + "2" + trailer, R.drawable.clima_big_2);
		icon_big.put(leader + "3" + trailer, R.drawable.clima_big_3);
		icon_big.put(leader + "4" + trailer, R.drawable.clima_big_4);
		icon_big.put(leader + "5" + trailer, R.drawable.clima_big_5);
		icon_big.put(leader + "6" + trailer, R.drawable.clima_big_6);
		icon_big.put(leader + "7" + trailer, R.drawable.clima_big_7);
		icon_big.put(leader + "8" + trailer, R.drawable.clima_big_8);
		icon_big.put(leader + "9" + trailer, R.drawable.clima_big_9);
		icon_big.put(leader + "10" + trailer, R.drawable.clima_big_10);
		icon_big.put(leader + "11" + trailer, R.drawable.clima_big_11);
		icon_big.put(leader + "12" + trailer, R.drawable.clima_big_12);
		icon_big.put(leader + "13" + trailer, R.drawable.clima_big_13);
		icon_big.put(leader + "14" + trailer, R.drawable.clima_big_14);
		icon_big.put(leader + "15" + trailer, R.drawable.clima_big_15);
		icon_big.put(leader + "16" + trailer, R.drawable.clima_big_16);
		icon_big.put(leader + "17" + trailer, R.drawable.clima_big_17);
		icon_big.put(leader + "18" + trailer, R.drawable.clima_big_18);
		icon_big.put(leader + "19" + trailer, R.drawable.clima_big_19);
		icon_big.put(leader + "20" + trailer, R.drawable.clima_big_20);
		icon_big.put(leader + "21" + trailer, R.drawable.clima_big_21);
		icon_big.put(leader + "22" + trailer, R.drawable.clima_big_22);
		icon_big.put(leader + "23" + trailer, R.drawable.clima_big_23);
		icon_big.put(leader + "24" + trailer, R.drawable.clima_big_24);
		icon_big.put(leader + "25" + trailer, R.drawable.clima_big_25);
		icon_big.put(leader + "26" + trailer, R.drawable.clima_big_26);
		icon_big.put(leader + "27" + trailer, R.drawable.clima_big_27);
		icon_big.put(leader + "28" + trailer, R.drawable.clima_big_28);
		icon_big.put(leader + "29" + trailer, R.drawable.clima_big_29);
		icon_big.put(leader + "30" + trailer, R.drawable.clima_big_30);
		icon_big.put(leader + "31" + trailer, R.drawable.clima_big_31);
		icon_big.put(leader + "32" + trailer, R.drawable.clima_big_32);
		icon_big.put(leader + "33" + trailer, R.drawable.clima_big_33);
		icon_big.put(leader + "34" + trailer, R.drawable.clima_big_34);
		icon_big.put(leader + "35" + trailer, R.drawable.clima_big_35);
		icon_big.put(leader + "36" + trailer, R.drawable.clima_big_36);
		icon_big.put(leader + "37" + trailer, R.drawable.clima_big_37);
		icon_big.put(leader + "38" + trailer, R.drawable.clima_big_38);
		icon_big.put(leader + "39" + trailer, R.drawable.clima_big_39);
		icon_big.put(leader + "40" + trailer, R.drawable.clima_big_40);

	}

	/**
	 * The Integer from the map is unboxed to int, so a path outside the forty known keys gives
	 * null and throws NullPointerException here; getBigIcon behaves the same way.
	 */
	public int getSmallIcon(String iconURL)
	{
		return icon_small.get(iconURL);
	}

	public int getBigIcon(String iconURL)
	{
		return icon_big.get(iconURL);
	}

	public ArrayList<Location> getWeather(String city, String zipCode)
	{
		return null;
	}

	public WeatherCurrent getWeatherCurrent(String city, String zipCode)
	{
		WeatherCurrent currCityWeather = null;
		// Three cases. A missing key or an entry stored as null both create a fresh object and go
		// straight to fetching. An existing object is either returned or refetched, depending on
		// its age.
		if (!m_currentWeatherList.containsKey(zipCode))
		{
			currCityWeather = new WeatherCurrent(city, zipCode);
			m_currentWeatherList.put(zipCode, currCityWeather);
		}
		else
		{
			currCityWeather = m_currentWeatherList.get(zipCode);
			if (currCityWeather == null)
			{
				currCityWeather = new WeatherCurrent(city, zipCode);
				m_currentWeatherList.put(zipCode, currCityWeather);
			}
			else
			{
				// Age example: an entry stamped ten minutes ago gives 600,000 ms, below
				// HALF_AN_HOUR, so it is returned with no network call. At 1,800,000 ms or more it
				// falls through to a refetch.
				Time currTime = new Time();
				currTime.setToNow();
				// Cached data younger than half an hour is returned as is
				if (currTime.toMillis(true)
						- currCityWeather.getTimeStamp().toMillis(true) < HALF_AN_HOUR)
				{
					Log.i(TAG,
							"Time difference : "
									+ String.valueOf(currTime
											.toMillis(true)
											- currCityWeather.getTimeStamp()
													.toMillis(true)));
					return currCityWeather;
				}
				// Moving the shared timestamp to now means generateRequestUrl, which only replaces
				// it once it is over half an hour old, puts the current time into this refetch
				// URL.
				m_timeStamp = currTime;
			}
		}
		// Reached for a new entry or a stale one. The URL identifies the place by zip code only;
		// the city is not sent.
		String url = generateRequestUrl(zipCode, CURRENT);
		HttpRestClient weatherReq = new HttpRestClient(url);

		// Any exception from the GET makes the method return null, and the entry already stored in
		// the map is left there.
		try
		{
			weatherReq.execute(HttpRestClient.RequestMethod.GET);
		}
		catch (IOException e)
		{
			System.out.println(" Exception - " + e);
			return null;
		}
		catch (Exception e1)
		{
			System.out.println(" Exception - " + e1);
			return null;
		}

		// The parser is given only the response stream. The value returned is the cached object
		// itself, and a false result from parse turns it into null.
		InputStream content = weatherReq.getInputStream();
		XMLWeatherParser parser = new XMLWeatherParser();
		parser.init();
		parser.setInput(content);
		if (parser.parse())
		{
			Log.i(TAG, "Succesful Parsing....");
			currCityWeather.printWeather();
		}
		else
		{
			currCityWeather = null;
		}
		return currCityWeather;
	}

	/**
	 * Lookup only: it never fetches or checks age. The key must be the zip code under which the
	 * entry was cached, and the method returns null when none is present.
	 */
	public WeatherCurrent getWeatherCurrent(String name)
	{
		WeatherCurrent currCityWeather = m_currentWeatherList.get(name);
		if (currCityWeather != null)
		{
			return currCityWeather;
		}
		return null;
	}

	/**
	 * Same flow as getWeatherCurrent, but with the forecast map and the FORECAST query type.
	 * Unlike that method, a successful parse does not print the object.
	 */
	public WeatherForecast getWeatherForecast(String city, String zipCode)
	{
		WeatherForecast currCityWeather = null;
		if (!m_forecastWeatherList.containsKey(zipCode))
		{
			currCityWeather = new WeatherForecast(city, zipCode);
			m_forecastWeatherList.put(zipCode, currCityWeather);
		}
		else
		{
			currCityWeather = m_forecastWeatherList.get(zipCode);
			if (currCityWeather == null)
			{
				currCityWeather = new WeatherForecast(city, zipCode);
				m_forecastWeatherList.put(zipCode, currCityWeather);
			}
			else
			{
				Time currTime = new Time();
				currTime.setToNow();
				// Cached data younger than half an hour is returned as is
				if (currTime.toMillis(true)
						- currCityWeather.getTimeStamp().toMillis(true) < HALF_AN_HOUR)
				{
					Log.i(TAG,
							"Time difference : "
									+ String.valueOf(currTime
											.toMillis(true)
											- currCityWeather.getTimeStamp()
													.toMillis(true)));
					return currCityWeather;
				}
				m_timeStamp = currTime;
			}
		}
		String url = generateRequestUrl(zipCode, FORECAST);
		HttpRestClient weatherReq = new HttpRestClient(url);

		try
		{
			weatherReq.execute(HttpRestClient.RequestMethod.GET);
		}
		catch (IOException e)
		{
			System.out.println(" Exception - " + e);
			return null;

		}
		catch (Exception e1)
		{
			System.out.println(" Exception - " + e1);
			return null;
		}

		InputStream content = weatherReq.getInputStream();
		XMLWeatherParser parser = new XMLWeatherParser();
		parser.init();
		parser.setInput(content);
		if (parser.parse())
		{
			Log.i(TAG, "Succesful Parsing....");

		}
		else
		{
			currCityWeather = null;
		}
		return currCityWeather;
	}

	/**
	 * Returns the cached forecast for this zip code, or null, without fetching or checking its
	 * age.
	 */
	public WeatherForecast getWeatherForecast(String name)
	{
		WeatherForecast currCityWeather = m_forecastWeatherList.get(name);
		if (currCityWeather != null)
		{
			return currCityWeather;
		}
		return null;
	}

	/**
	 * The timestamp is m_timeStamp formatted as year, month, day, hour and minute digits, twelve
	 * characters in all. The URL is the fixed endpoint and that timestamp, followed by id set to
	 * the zip code and weatherType set to the query type.
	 */
	private String generateRequestUrl(String zipCode, String queryType)
	{
		Time currTime = new Time();
		currTime.setToNow();
		// Requests made within half an hour of the last advance reuse the same timestamp, so their
		// URLs differ only in id and weatherType.
		if (currTime.toMillis(true) - m_timeStamp.toMillis(true) > HALF_AN_HOUR)
		{
			m_timeStamp = currTime;
		}
		String ts = m_timeStamp.format("%Y%m%d%H%M");
		String url = "";
		url += "http://weatherapi.example/rest/weather/getWeatherXML?client=1&";
		url += ts;
		url += "&id=";
		url += zipCode;
		url += "&weatherType=";
		url += queryType;
		return url;
	}

	/**
	 * A null argument throws on unboxing. The subtraction and multiplication use int arithmetic
	 * and only the division uses float. For example, 212 gives 180 * 5 = 900 and 900 / 9 = 100.0,
	 * returned as 100, while 0 gives -160 / 9 = -17.78, which Math.round turns into -18.
	 */
	public static Integer fahrenheitToCelsius(Integer fahrenheit)
	{

		float celsius = ((fahrenheit - 32) * 5) / 9.0f;
		return Math.round(celsius);
	}

}
