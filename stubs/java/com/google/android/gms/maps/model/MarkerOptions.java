package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's MarkerOptions (not served here). Only what MapView calls.
 */
public class MarkerOptions {

    public MarkerOptions position(LatLng latLng) {
        return this;
    }
}
