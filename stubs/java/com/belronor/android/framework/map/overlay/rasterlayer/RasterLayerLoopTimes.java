package com.belronor.android.framework.map.overlay.rasterlayer;

/**
 * Stand-in for the WSI map SDK's RasterLayerLoopTimes (the SDK is not in this tree);
 * com.branolor.maps.MapView names it only as a parameter type.
 */
public class RasterLayerLoopTimes {
}
