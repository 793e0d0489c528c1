package com.belronor.android.framework.map;

/**
 * Stand-in for the WSI map SDK's WSIMapRasterLayerDataDisplayMode (the SDK is not in this tree);
 * com.branolor.maps.MapView names it only as a parameter type.
 */
public class WSIMapRasterLayerDataDisplayMode {
}
