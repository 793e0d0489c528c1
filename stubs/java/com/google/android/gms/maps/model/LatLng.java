package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's LatLng (not served here). Only what MapView calls.
 */
public class LatLng {

    public LatLng(double latitude, double longitude) {
    }
}
