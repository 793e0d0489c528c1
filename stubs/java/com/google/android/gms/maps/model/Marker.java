package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Marker (not served here). Only what MapView calls.
 */
public class Marker {

    public void remove() {
    }
}
