package com.belronor.android.framework.map;

/**
 * Stand-in for the WSI map SDK's WSIMapRasterLayer (the SDK is not in this tree). Only what
 * com.branolor.maps.MapView calls.
 */
public class WSIMapRasterLayer {

    private String name;

    public String getName() {
        return name;
    }
}
