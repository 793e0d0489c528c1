package com.belronor.android.framework.map;

/**
 * Stand-in for the WSI map SDK's WSIMapGeoOverlay (the SDK is not in this tree). Only what
 * com.branolor.maps.MapView calls.
 */
public class WSIMapGeoOverlay {

    private String name;

    public String getName() {
        return name;
    }

    public void turnOnOverlay() {
    }

    public void turnOffOverlay() {
    }
}
