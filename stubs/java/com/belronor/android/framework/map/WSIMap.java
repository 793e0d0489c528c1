package com.belronor.android.framework.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WSI map SDK's WSIMap (the SDK is not in this tree). Only what
 * com.branolor.maps.MapView calls; it offers no layers or overlays.
 */
public class WSIMap {

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return new ArrayList<WSIMapRasterLayer>();
    }

    public List<WSIMapGeoOverlay> getAvailableGeoOverlays() {
        return new ArrayList<WSIMapGeoOverlay>();
    }

    public void setActiveRasterLayer(WSIMapRasterLayer layer) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
    }
}
