package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's GoogleMap (not served here). Only what MapView calls.
 */
public class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
