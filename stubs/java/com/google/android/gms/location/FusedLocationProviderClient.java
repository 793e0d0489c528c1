package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' FusedLocationProviderClient (not served here). MapView only
 * keeps one and calls nothing on it.
 */
public class FusedLocationProviderClient {
}
