/*
 * Callbacks a map delegate implements: raster-layer frame, mode and loop-time changes, geo
 * callouts, and geo-overlay updates.
 */
package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerLoopTimes;

/**
 * Stand-in for the WSI map SDK's WSIMapViewDelegate (the SDK is not in this tree): the methods
 * com.branolor.maps.MapView overrides.
 */
public interface WSIMapViewDelegate {

    void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long frameTime);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode timeDisplayMode);

    void onActiveRasterLayerTilesUpdateFailed(String message);

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode dataDisplayMode);

    void onActveRasterLayerLoopTimesChanged(RasterLayerLoopTimes loopTimes);

    boolean onShowGeoCalloutView(View view, GeoDataType geoDataType);

    void onDismissGeoCalloutView();

    void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay);

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);
}
