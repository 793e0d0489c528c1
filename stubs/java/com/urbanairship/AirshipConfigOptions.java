/*
 * Stand-in for the old Urban Airship push library (com.urbanairship), which no package registry serves in
 * this form. AirshipConfigOptions holds the app's Airship settings, filled in by the app and passed to
 * UAirship.takeOff. There is no push service here, so nothing reads them beyond UAirship's getter.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public boolean inProduction;
	public String productionAppKey;
	public String productionAppSecret;

	/** Returns a fresh set of options with no values, for the app to fill in. */
	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
