package com.belronor.android.framework.map.overlay.geodata;

/**
 * Stand-in for the WSI map SDK's GeoDataType (the SDK is not in this tree);
 * com.branolor.maps.MapView names it only as a parameter type.
 */
public class GeoDataType {
}
