package com.belronor.android.framework.map;

/**
 * Stand-in for the WSI map SDK's WSIMapRasterLayerTimeDisplayMode (the SDK is not in this tree);
 * com.branolor.maps.MapView names it only as a parameter type.
 */
public class WSIMapRasterLayerTimeDisplayMode {
}
