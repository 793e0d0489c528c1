/*
 * Hosts a weather map inside a React Native view and reports the map's options to JavaScript. The
 * constructor inflates the layout and finds the WSIMapView. It registers this object as the map's
 * delegate and ready callback, then drives the map through create, start and resume. When the
 * Google map is ready, the available raster layers and geo overlays are sent as events to
 * JavaScript, and the stored location is shown with a marker. The layer, overlay and location
 * setters change the map only when it exists and reports ready.
 */
package com.branolor.maps;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branolor.R;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapGeoOverlay;
import com.belronor.android.framework.map.WSIMapRasterLayer;
import com.belronor.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.WSIMapViewDelegate;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerLoopTimes;

import java.util.HashMap;
import java.util.List;

public class MapView extends FrameLayout implements WSIMapViewDelegate, OnMapReadyCallback {

  /**
   * These are the event names passed to receiveEvent and the keys used in each layer or overlay
   * entry of the event payload.
   */
  public static final String SEND_AVAILABLE_LAYERS = "sendAvailableLayers";
  public static final String SEND_AVAILABLE_OVERLAYS = "sendAvailableOverlays";
  public static final String PARAM_NAME = "name";
  public static final String PARAM_LOCALIZED_NAME = "localizedName";
  private FusedLocationProviderClient mFusedLocationClient;

  WSIMapView mMapView;
  View mMainView;
  Activity mActivity;
  /**
   * displayLocation uses this zoom when it moves the camera. It starts at mDefaultZoom (8) and
   * changes only through setZoomLevel, so a new zoom shows on the next location update.
   */
  float mZoomLevel;
  WSIMapRasterLayer mCurrentLayer;
  Marker mCurrentMarker;
  float mDefaultZoom = 8;
  private static final LatLng START_POS = new LatLng(Double.valueOf("40.777"), Double.valueOf("-73.874"));
  /**
   * Holds the last requested location, kept even while the map is not ready, so
   * initializeMapViewState can show it once the map becomes ready.
   */
  LatLng mCurrentLocation = START_POS;

  /**
   * Keys are raster layer names as the map reports them, and values are the names sent to
   * JavaScript. sendAvailableLayers drops any layer whose name has no key here, so adding a key is
   * what makes a layer reach JavaScript.
   */
  static HashMap<String, String> localizedNameMap = new HashMap<String, String>(){
    {
      put("Radar (Precipitation)", "Radar");
      put("Radar and Satellite", "Radar y Satélite");
      put("Road Weather", "Tiempo en carretera");
      put("Satellite (Clouds)", "Satélite");
      put("Snow Cover", "Nieve");
      put("Temperature", "Temperatura");
      put("Water Temperature", "Temperatura del agua");
      put("Wind Speed", "Velocidad vientos");
      put("None", "None");
    }
  };


  public MapView(ThemedReactContext reactContext) {
    super(reactContext);
    // This may be null when no activity is attached. Then nothing is inflated and mMapView stays
    // null, which the later null checks handle.
    mActivity = reactContext.getCurrentActivity();
    mZoomLevel = mDefaultZoom;

    boolean isDestroyed = false;
    // Activity.isDestroyed exists only from API 17, so on older devices the activity is treated as
    // alive.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      if (mActivity != null) {
        isDestroyed = mActivity.isDestroyed();
      }
    }
    if (mActivity != null && !isDestroyed) {
      mMainView =
              mActivity
                      .getLayoutInflater()
                      .inflate(R.layout.map_view_layout, this);

      mMapView = (WSIMapView) mMainView.findViewById(R.id.map_view);

      mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);

      // If any call here throws GooglePlayServicesNotAvailableException, the calls after it are
      // skipped and only a stack trace is printed. The map then may lack its delegate and ready
      // callback and never report ready.
      try {
        mMapView.setMemberIdAndMapId(
                reactContext.getString(R.string.twc_member_id),
                reactContext.getString(R.string.twc_map_id)
        );

        mMapView.setDelegate(this);
        mMapView.setOnMapReadyCallback(this);
        // The calls run create, start, resume in the Android lifecycle order. The empty Bundle
        // means no saved map state is restored.
        mMapView.onCreate(new Bundle());
        mMapView.onStart();
        mMapView.onResume();

      } catch (GooglePlayServicesNotAvailableException e) {
        e.printStackTrace();
      }
    }
  }

  private void initWSIMap() {
    final WSIMap wsiMap = mMapView.getWSIMap();
    if (wsiMap != null) {
      initializeMapViewState();
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    if (googleMap != null) {
      // Rotation is turned off before initialization, so gestures can only pan and zoom.
      googleMap.getUiSettings().setRotateGesturesEnabled(false);
      initWSIMap();
    }
  }

  private void initializeMapViewState() {
    // Layers and overlays are sent first, then the stored location is drawn.
    if (mMapView != null && mMapView.isReady()) {
      WSIMap wsiMap = mMapView.getWSIMap();
      sendAvailableLayers(wsiMap.getAvailableRasterLayers());
      sendAvailableOverlays(wsiMap.getAvailableGeoOverlays());
      displayLocation(mCurrentLocation);
    }
  }

  /**
   * Replaces the single marker: the previous one is removed before the new one is added, so
   * repeated calls leave one marker. After setZoomLevel(12), for example, the next call centers on
   * the point at zoom 12.
   */
  public void displayLocation(LatLng latLng) {
    mCurrentLocation = latLng;
    if (mMapView != null && mMapView.isReady()) {
      WSIMap wsiMap = mMapView.getWSIMap();
      if (mCurrentMarker != null) {
        mCurrentMarker.remove();
      }
      mCurrentMarker = wsiMap.addMarker(new MarkerOptions().position(latLng));
      wsiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoomLevel));
    } else {
      Log.i("MapView", "WSIMapView is not initialized, skipping location update");
    }
  }

  /**
   * The delegate callbacks below do nothing. onShowGeoCalloutView returns false.
   */
  @Override
  public void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long frameTime) {

  }

  @Override
  public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode wsiMapRasterLayerTimeDisplayMode) {

  }

  @Override
  public void onActiveRasterLayerTilesUpdateFailed(String s) {

  }

  @Override
  public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode wsiMapRasterLayerDataDisplayMode) {

  }

  @Override
  public void onActveRasterLayerLoopTimesChanged(RasterLayerLoopTimes rasterLayerLoopTimes) {

  }

  @Override
  public boolean onShowGeoCalloutView(View view, GeoDataType geoDataType) {
    return false;
  }

  @Override
  public void onDismissGeoCalloutView() {

  }

  @Override
  public void onGeoOverlayUpdated(WSIMapGeoOverlay wsiMapGeoOverlay) {

  }

  @Override
  public void onGeoOverlayUpdateFailed(WSIMapGeoOverlay wsiMapGeoOverlay) {

  }

  /**
   * Builds {layers: [{name, localizedName}, ...]}. A layer named "Temperature" is sent with
   * localizedName "Temperatura", while a layer with an unlisted name is left out. An empty list
   * sends an empty array.
   */
  public void sendAvailableLayers(List<WSIMapRasterLayer> wsiMapRasterLayers) {
    WritableMap event = Arguments.createMap();
    WritableArray array = new WritableNativeArray();

    for(WSIMapRasterLayer layer : wsiMapRasterLayers) {
      WritableMap map = new WritableNativeMap();
      String name = layer.getName();
      String localizedName = localizedNameMap.get(name);
      if (localizedName != null) {
        map.putString(PARAM_NAME, name);
        map.putString(PARAM_LOCALIZED_NAME, localizedName);
        array.pushMap(map);
      }
    }

    event.putArray("layers", array);
    // getContext returns the ThemedReactContext given to the constructor, so the cast holds. The
    // event is addressed to this view through getId().
    ThemedReactContext reactContext = (ThemedReactContext) getContext();
    reactContext.getJSModule(RCTEventEmitter.class).
            receiveEvent(
                    getId(),
                    SEND_AVAILABLE_LAYERS,
                    event);
  }

  /**
   * Unlike sendAvailableLayers, this sends every overlay, with its own name in both fields.
   */
  public void sendAvailableOverlays(List<WSIMapGeoOverlay> wsiMapGeoOverlays) {
    WritableMap event = Arguments.createMap();
    WritableArray array = new WritableNativeArray();

    for (WSIMapGeoOverlay layer : wsiMapGeoOverlays) {
      WritableMap map = new WritableNativeMap();
      String name = layer.getName();
      map.putString(PARAM_NAME, name);
      //TODO: Add localization for overlay names
      map.putString(PARAM_LOCALIZED_NAME, name);
      array.pushMap(map);
    }

    event.putArray("overlays", array);
    ThemedReactContext reactContext = (ThemedReactContext) getContext();
    reactContext.getJSModule(RCTEventEmitter.class).
            receiveEvent(
                    getId(),
                    SEND_AVAILABLE_OVERLAYS,
                    event);
  }

  /**
   * Reads the map from the view argument but stores the chosen layer in this object's
   * mCurrentLayer. An unknown name leaves the active layer unchanged.
   */
  public void setLayerByName(String layerName, MapView view) {
    WSIMapView mapView = view.mMapView;
    if (mapView != null && mapView.isReady()) {
      WSIMap wsiMap = mapView.getWSIMap();
      WSIMapRasterLayer layer = getLayerByName(layerName, wsiMap);
      if (layer != null) {
        wsiMap.setActiveRasterLayer(layer);
        mCurrentLayer = layer;
      }
    }
  }

  public void setZoomLevel(float zoomLevel) {
    mZoomLevel = zoomLevel;
  }

  /**
   * A linear search that returns the first layer whose name equals layerName exactly, or null.
   */
  private WSIMapRasterLayer getLayerByName(String layerName, WSIMap wsiMap) {
    for(WSIMapRasterLayer layer : wsiMap.getAvailableRasterLayers()) {
      if (layerName.equals(layer.getName())) {
        return layer;
      }
    }
    return null;
  }

  /**
   * Makes the set of overlays that are on match the given names: each available overlay is turned
   * on if listed and off otherwise. With names ["A"] and overlays A and B, A is turned on and B
   * off. An empty array turns all overlays off, and names with no matching overlay are ignored.
   */
  public void setOverlaysByName(ReadableArray overlayNames, MapView view) {
    WSIMapView mapView = view.mMapView;
    if (mapView != null && mapView.isReady()) {
      WSIMap wsiMap = mapView.getWSIMap();

        for (WSIMapGeoOverlay overlay : wsiMap.getAvailableGeoOverlays()) {
          int i;
          for (i = 0; i < overlayNames.size(); i++) {
            String name = overlayNames.getString(i);
            if (overlay.getName().equals(name)) {
              overlay.turnOnOverlay();
              break;
            }
          }
          // The inner loop leaves i below the size only when it broke on a match, so i equal to
          // the size means the overlay was not listed.
          if (i == overlayNames.size()) {
            overlay.turnOffOverlay();
          }
        }
    }
  }


  /**
   * Fix for handling touch events in the map
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only the down and up actions change the parent's setting. Moves in between keep whatever was
    // last set.
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Disallow parent views to intercept touch events.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        break;

      case MotionEvent.ACTION_UP:
        // Allow parent views to intercept touch events.
        this.getParent().requestDisallowInterceptTouchEvent(false);
        break;
    }

    // Handle MapView's touch events.
    super.dispatchTouchEvent(ev);
    // Returning true whatever super returns marks each event as consumed by this view.
    return true;
  }
}
