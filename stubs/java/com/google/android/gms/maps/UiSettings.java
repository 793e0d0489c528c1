package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's UiSettings (not served here). Only what MapView calls.
 */
public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
