/*
 * Stand-in for the old Urban Airship push library (com.urbanairship), which no package registry serves in
 * this form. UAirship.takeOff starts the library; the stand-in has no push service and no network, so it
 * only keeps what it is given, for code that wants to find it.
 */
package com.urbanairship;

import android.app.Application;

public class UAirship {

	private static Application s_application;
	private static AirshipConfigOptions s_options;

	public static void takeOff(Application application, AirshipConfigOptions options) {
		s_application = application;
		s_options = options;
	}

	public static Application getApplication() {
		return s_application;
	}

	public static AirshipConfigOptions getOptions() {
		return s_options;
	}
}
