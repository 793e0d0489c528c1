package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's CameraUpdate (not served here), what CameraUpdateFactory
 * returns for MapView to pass on.
 */
public class CameraUpdate {
}
