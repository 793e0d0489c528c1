/*
 * Application subclass that, when created, caches the application context, a connectivity manager
 * and a display-metrics object in static fields for its static helpers. It also configures push
 * notifications with a custom layout. The static helpers map fixed screen sections to container
 * and parent ids, a few screen widths to resolution labels, and city names to zip codes, and they
 * report Wi-Fi and general network state. Static members that read cm or appDisplayMetrics rely on
 * onCreate having run first. Push setup failures are logged and do not stop startup.
 */
package com.selrano.noticias;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selrano.noticias.push.IntentReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;

import java.util.HashMap;
import java.util.Map;

public class NoticiasAppContext extends Application {

	private static Context appContext;
	/**
	 * Per-instance setting, set to FAHRENHEIT in onCreate and changed only through
	 * setTemperatureScale.
	 */
	private TemperatureScale scale;
	private static DisplayMetrics appDisplayMetrics;
	private static ConnectivityManager cm;
	private static final String TAG = "NoticiasAppContext - Network ";

	public enum TemperatureScale {
		FAHRENHEIT, CELSIUS
	}

	public enum StaticContainer {
		HOMEPAGE, SHOWS, SECTIONS, CITIES, SAVED
	}

	private static final Integer HOMEPAGE_CONTAINER = 6167881;
	private static final Integer SHOWS_CONTAINER = 6626982;
	private static final Integer SECTIONS_CONTAINER = 6861387;
	private static final Integer CITIES_CONTAINER = 6861348;
	private static final Integer SAVED_CONTAINER = 11;

	private static final Integer HOMEPAGE_PARENT = 1;
	private static final Integer SHOWS_PARENT = 2;
	private static final Integer SECTIONS_PARENT = 3;

	/**
	 * Filled once in the static block below and read only by getZipCode, keyed by exact city name.
	 */
	private static final HashMap<String, String> mapCityZip = new HashMap<String, String>();

	static {
		mapCityZip.put("Miami", "33101");
		mapCityZip.put("Los Angeles", "90037");
		mapCityZip.put("New York", "10001");
		mapCityZip.put("Chicago", "60601");
		mapCityZip.put("San Antonio", "78201");
		mapCityZip.put("Houston", "77299");
		mapCityZip.put("Dallas", "75201");
		mapCityZip.put("San Francisco", "94101");
		mapCityZip.put("Austin", "78701");
		mapCityZip.put("Phoenix", "85001");
		mapCityZip.put("Fresno", "93650");
		mapCityZip.put("San Diego/Sacramento", "95899");
		mapCityZip.put("Philadelphia", "19093");
		mapCityZip.put("Atlanta", "39901");
	}

	/**
	 * Keys are display widths in pixels, matched exactly by getDeviceResolution.
	 */
	private static final Map<Integer, String> resolutionMap;

	static {
		resolutionMap = new HashMap<Integer, String>();
		resolutionMap.put(320, "HVGA");
		resolutionMap.put(480, "WVGA");
		resolutionMap.put(540, "qHD");
		resolutionMap.put(640, "HVGA2x");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		appContext = getApplicationContext();
		// Created empty here, so its widthPixels stays 0 unless it is filled in elsewhere, and
		// getDeviceResolution then returns its default label.
		appDisplayMetrics = new DisplayMetrics();
		scale = TemperatureScale.FAHRENHEIT;

		// Urban Airship (Push Notification)
		try {
			// Populate AirshipConfigOptions with your Production App Key and
			// Secret
			AirshipConfigOptions options = AirshipConfigOptions
					.loadDefaultOptions(this);

			options.inProduction = true;

			options.productionAppKey = "YOUR_PRODUCTION_APP_KEY";
			options.productionAppSecret = "YOUR_PRODUCTION_APP_SECRET";

			// Initialize TakeOff
			UAirship.takeOff(this, options);

			// Adjust Logger Level
			Logger.logLevel = Log.VERBOSE;
			CustomPushNotificationBuilder cb = new CustomPushNotificationBuilder();
			cb.statusBarIconDrawableId = R.drawable.selrano_noticias_icon; // Set
																				// custom
																				// icon

			// Add a custom notification layout. The layout must contain an icon
			// image view, a subject text view, and a message text view.
			cb.layout = R.layout.notification;
			cb.layoutIconDrawableId = R.drawable.selrano_noticias_icon;
			cb.layoutIconId = R.id.icon;
			cb.layoutSubjectId = R.id.subject;
			cb.layoutMessageId = R.id.message;
			PushManager.shared().setNotificationBuilder(cb);

			// Push messages are delivered to IntentReceiver

			PushManager.shared().setIntentReceiver(IntentReceiver.class);

			PushManager.enablePush();
			PushManager.enablePush();
		} catch (Exception ex) {
			// Any exception during push configuration is logged and swallowed so the application
			// still finishes starting.
			Log.e("NoticiasAppContext", "Push setup failed", ex);
		}
	}

	public void setTemperatureScale(TemperatureScale temperatureScale) {
		scale = temperatureScale;
	}

	public TemperatureScale getTemperatureScale() {
		return scale;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static DisplayMetrics getAppDisplayMetrics() {
		return appDisplayMetrics;
	}

	/**
	 * Resolves a label from the cached display width. A width of 0 keeps WVGA; 540 maps to qHD and
	 * is promoted to HVGA2x; 320 gives HVGA; a width absent from resolutionMap, such as 720, gives
	 * null.
	 */
	public static String getDeviceResolution() {

		Log.i("NoticiasAppContext", "Display Width : " + appDisplayMetrics.widthPixels);
		Log.i("NoticiasAppContext", "Display Height : " + appDisplayMetrics.heightPixels);

		Integer width = 0;
		String resolution = "WVGA";

		width = appDisplayMetrics.widthPixels;

		if (width != 0) {
			if (resolutionMap.get(width) == "qHD") {

				// 540 px widths use the HVGA2x resolution
				resolution = "HVGA2x";

			} else {
				resolution = resolutionMap.get(width);
			}
		}

		return resolution;

	}

	/**
	 * Every enum value has a case, so the 0 default would come back only for a constant added
	 * without one; a null argument throws NullPointerException at the switch.
	 */
	public static Integer getStaticContainerID(StaticContainer staticContainer) {
		Integer staticID = 0;

		switch (staticContainer) {
		case HOMEPAGE:
			staticID = HOMEPAGE_CONTAINER;
			break;
		case SHOWS:
			staticID = SHOWS_CONTAINER;
			break;
		case SECTIONS:
			staticID = SECTIONS_CONTAINER;
			break;
		case CITIES:
			staticID = CITIES_CONTAINER;
			break;
		case SAVED:
			staticID = SAVED_CONTAINER;
			break;

		}

		return staticID;
	}

	/**
	 * SECTIONS and CITIES share one parent id, and SAVED has no case, so it yields the default 0.
	 */
	public static Integer getStaticContainerParentID(
			StaticContainer staticContainer) {
		Integer staticID = 0;

		switch (staticContainer) {
		case HOMEPAGE:
			staticID = HOMEPAGE_PARENT;
			break;
		case SHOWS:
			staticID = SHOWS_PARENT;
			break;
		case SECTIONS:
		case CITIES:
			staticID = SECTIONS_PARENT;
			break;

		}

		return staticID;
	}

	/**
	 * This method checks if the application is connected to a WiFi Network
	 * 
	 * @param c the context used to get the connectivity service
	 * @return boolean
	 */
	public static boolean checkWifiConnected(Context c) {
		ConnectivityManager connManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean connected = false;
		// CONNECTING counts as connected, so this returns true while Wi-Fi is still being set up.
		if (mWifi.getState() != NetworkInfo.State.CONNECTED
				&& mWifi.getState() != NetworkInfo.State.CONNECTING) {
			// Device IS NOT Connected To WiFi
			Log.d(TAG, "WiFi not connected....");

		} else {
			// This is what happens when WiFi is connected
			Log.d(TAG, "WiFi connected....");
			connected = true;
		}

		return connected;
	}

	/**
	 * This method checks if the device is connected to the internet
	 * 
	 * @return boolean - true if connected to the internet
	 */
	public static boolean checkInternetConnection() {

		boolean isNetworkAvailable = false;

		// Uses the manager cached in onCreate. The active network must be present, available and
		// connected, and a null active network short-circuits the check to false.
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			// There is Internet access
			isNetworkAvailable = true;

		} else {
			// There is no usable network connection.
			Log.v("NoticiasApplication", "No network connection");
			isNetworkAvailable = false;
		}

		return isNetworkAvailable;

	}

	/**
	 * Returns null for any name not in the table; HashMap keys match case-sensitively, so "miami"
	 * finds nothing.
	 */
	public static String getZipCode(String cityName) {
		return mapCityZip.get(cityName);
	}
}
