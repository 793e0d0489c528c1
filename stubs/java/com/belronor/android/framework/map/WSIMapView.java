package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Stand-in for the WSI map SDK's WSIMapView (the SDK is not in this tree). Only what
 * com.branolor.maps.MapView calls; no map ever becomes ready, so the callbacks are never called.
 */
public class WSIMapView extends FrameLayout {

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMemberIdAndMapId(String memberId, String mapId) throws GooglePlayServicesNotAvailableException {
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
    }

    public void setOnMapReadyCallback(OnMapReadyCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public boolean isReady() {
        return false;
    }

    public WSIMap getWSIMap() {
        return null;
    }
}
