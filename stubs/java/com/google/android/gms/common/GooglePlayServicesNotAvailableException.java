package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served here).
 * MapView catches it around the map set-up.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
