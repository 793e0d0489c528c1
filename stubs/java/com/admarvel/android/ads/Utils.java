/*
 * Stand-in for the AdMarvel Android ad SDK (com.admarvel.android.ads), which no package registry serves.
 * Utils holds ErrorReason, the reason given with a failed ad request; the stand-in's only answer is
 * "no ad found".
 */
package com.admarvel.android.ads;

public class Utils {

	public enum ErrorReason {
		NO_AD_FOUND
	}

	// Error code the stand-in passes with NO_AD_FOUND (HTTP's "No Content").
	static final int NO_AD_ERROR_CODE = 204;
}
