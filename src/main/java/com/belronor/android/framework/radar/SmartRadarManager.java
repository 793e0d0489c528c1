/*
 * Shows a marker for each radar site on a Google map and picks one radar's raster layer to be
 * active from what the camera currently shows. Calling start registers a local broadcast receiver
 * for "radarStatus" intents. When the map is ready, it also installs the camera-idle listener,
 * builds the markers and runs the camera-idle selection. On each camera idle, every online radar
 * that frames the screen is measured against the screen center, and the nearest one is activated;
 * with none, the layer whose provider parameters contain DEFAULT_RASTER_TESSERID is used instead.
 * Broadcasts refresh the status map, rebuild changed markers and reapply the active layer.
 * Configuration lives in static fields, so the setters affect every instance.
 */
package com.belronor.android.framework.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.WSIMapRasterLayer;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLength;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLengthUnit;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.belronor.android.framework.utils.ObjUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Provides the ability to turn on the Google Maps markers showing all radar sites and only
 * enabling one radar based on the user's center map location.
 * Additionally the radar status of each radar will be shown.
 */
@SuppressWarnings("WeakerAccess")
public class SmartRadarManager implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    private static final String TAG = "SmartRadarManager";

    /**
     * When true, the first marker pass draws bounds boxes, marker replacements are logged, and the
     * receiver may start a background thread that moves and toggles one fixed radar id every five
     * seconds.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean DEBUG = false;

    /**Visible map diagonal in km at or below which the markers will hide */
    public static double HIDE_BELOW_DIAGONAL_KM = 20;

    /**Marker selection ZIndex */
    private static final float MARKER_INACTIVE_ZINDEX = 1;
    /**
     * The z-index also records the online state a marker was created with; updateMarkers reads it
     * back to decide whether the marker must be replaced.
     */
    private static final float MARKER_ACTIVE_ZINDEX = 2;
    /**Tessera id of the default raster layer, used when no radar is made active*/
    public static String DEFAULT_RASTER_TESSERID = "0794";

    /**
     * Online Marker drawable
     */
    @DrawableRes
    public static int RADAR_ONLINE_DRAWABLE = R.drawable.radar_on;
    /**
     * Offline Marker drawable
     */
    @DrawableRes
    public static int RADAR_OFFLINE_DRAWABLE = R.drawable.radar_off;
    /**
     * Active Marker drawable
     */
    @DrawableRes
    public static int RADAR_ACTIVE_DRAWABLE = R.drawable.radar_active;

    /**Set to false to show all markers even if they overlap */
    public static boolean DECLUTTER_INACTIVE_MARKERS = false;

    /**
     * The percent distance will only show the radar within this percent distance to the center of
     * the map
     */
    public static double RADAR_VISIBLE_PERCENT;
    /** Padding of the radar bounds */
    public static int RADAR_PADDING_KM;

    /**
     * Used only to reach the LocalBroadcastManager when registering and unregistering the
     * receiver.
     */
    private final Context mContext;

    /**
     * Registered in start and unregistered in stop; it also owns the optional debug thread.
     */
    private final LocalReceiver mLocalReceiver = new LocalReceiver();
    /**
     * Markers keyed by tessera id; each marker's tag holds the same id, so a clicked marker can be
     * mapped back to its status.
     */
    private final Map<String,Marker> mMapMarkerSet = new HashMap<>();


    /**
     * Both references are weak, so this manager does not keep the view or the status manager
     * alive.
     */
    private final WeakReference<WSIMapView> mRefWSIMapView;
    private final WeakReference<RadarStatusManager> mRefRadarStatusManager;

    /**
     * Refreshed from the status manager in start and on every broadcast; the current map object is
     * also the monitor for the synchronized blocks over markers and statuses.
     */
    private Map<String,RadarStatus> mRadarStatusSet;

    /**
     * Created once, in the first start call, so changing the drawable statics afterwards has no
     * effect on this instance.
     */
    private BitmapDescriptor mRadarActiveIcon;
    private BitmapDescriptor mRadarOffIcon;
    private BitmapDescriptor mRadarOnIcon;
    /**
     * Consulted only when the listener's onShowMarkers returns true; otherwise the
     * visible-diagonal check decides.
     */
    private boolean mShowMarkers = true;

    /**
     * Gates updateMarkers, onCameraIdle and onMarkerClick, which do nothing while it is false.
     */
    private boolean mRunning = false;
    @Nullable private OnSmartRadarListener mOnSmartRadarListener;

    public interface OnSmartRadarListener {
        @RadarMarkerEvent int RADAR_TOUCH = 0;
        @RadarMarkerEvent int RADAR_ACTIVATED = 1;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                RADAR_TOUCH,
                RADAR_ACTIVATED})
        @interface RadarMarkerEvent {}

        /**
         * Called from doUpdate after a flagged status change or a marker change, with the live
         * values of the status map.
         */
        void onStatusChanged(Collection<RadarStatus> radarStatuses);

        /** Use this method to show the marker's info window, e.g. {@link Marker#showInfoWindow()}.
         * mapView.postDelayed(() -> marker.showInfoWindow(),100);*/
        void onShowMarkerInfo(WSIMapView wsiMapView, Marker marker, @RadarMarkerEvent int event);

        /** Return true to use the value set by setShowMarkers instead of the diagonal check */
        boolean onShowMarkers(SmartRadarManager radarManager, GoogleMap googleMap);

        /**
         * Return true to take over the marker's look; the default icon, alpha and anchor are then
         * not applied, although the sweep arm has already been adjusted.
         */
        boolean onSetMarker(Marker marker, RadarStatus radarStatus, boolean isDefaultMap, boolean isVisiblePosition);
    }


    /**
     * Fails with NullPointerException when the view has no radar status manager; nothing is
     * registered or drawn until start is called.
     */
    public SmartRadarManager(WSIMapView wsiMapView) throws NullPointerException {
        mContext = wsiMapView.getContext();
        mRefWSIMapView = new WeakReference<>(wsiMapView);
        RadarStatusManager radarStatusManager = wsiMapView.getRadarStatusManager();
        Objects.requireNonNull(radarStatusManager,
                "Radar Status Manager not available, see WSIMapView.setRadarIds(Set)");
        mRefRadarStatusManager = new WeakReference<>(radarStatusManager);
        mRadarStatusSet = mRefRadarStatusManager.get().getRadarStatusSet();
        mRunning = false;
    }


    /**
     * Calling start again while running returns at once, so the receiver is never registered
     * twice.
     */
    public void start() {
        if (mRunning) return;
        MapConfigInfo.d(TAG, String.format("start Thread=%d", Thread.currentThread().getId()));
        if (mRadarOnIcon == null) {
            mRadarOnIcon = BitmapDescriptorFactory.fromResource(RADAR_ONLINE_DRAWABLE);
            mRadarOffIcon = BitmapDescriptorFactory.fromResource(RADAR_OFFLINE_DRAWABLE);
            mRadarActiveIcon = BitmapDescriptorFactory.fromResource(RADAR_ACTIVE_DRAWABLE);
        }
        mRadarStatusSet = this.mRefRadarStatusManager.get().getRadarStatusSet();
        // Only local broadcasts with the action "radarStatus" reach the receiver.
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mLocalReceiver, new IntentFilter("radarStatus"));
        // The flag must be set before initIfMapReady, because updateMarkers and onCameraIdle
        // return early while not running.
        mRunning = true;
        // If the map is not ready yet, nothing is drawn here; initIfMapReady has to be called
        // again once the map is ready.
        initIfMapReady();
        // Restarts the debug thread only if an earlier broadcast had already created it.
        if (mLocalReceiver != null) mLocalReceiver.start();
    }

    /**
     * The order matters: the listener is installed, markers are created, the nearest radar is
     * chosen, and then enableIfSmartLayer may stop everything again if the resulting layer is
     * neither the default nor sweeping.
     */
    public void initIfMapReady() {
        if (getWSIMapView().isReady()) {
            getWSIMapView().getWSIMap().setOnCameraIdleListener(this);
            updateMarkers();
            onCameraIdle();
            enableIfSmartLayer(getWSIMapView().getWSIMap().getActiveRasterLayer());
        }
    }

    /**
     * The flag is cleared first so that callbacks arriving during teardown return early; markers
     * are removed only when the map is ready.
     */
    public void stop() {
        mRunning = false;
        MapConfigInfo.d(TAG,
                String.format("stop Thread=%d", Thread.currentThread().getId()));
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLocalReceiver);
        if (getWSIMapView().isReady()) {
            removeMarkers();
            getWSIMapView().getWSIMap().setOnCameraIdleListener(null);
        }
        if (mLocalReceiver != null) mLocalReceiver.stop();
    }

    private WSIMapView getWSIMapView() {
        return mRefWSIMapView.get();
    }

    /**
     * Enables the manager if the given layer is the default raster layer or has the sweeping
     * radar enabled, otherwise disables it.
     */
    public void enableIfSmartLayer(WSIMapRasterLayer activeLayer) {
        // The manager stays enabled for either the default layer or any layer with a sweeping
        // radar; otherwise setEnabled(false) calls stop.
        boolean isSweepingRadarEnabled = activeLayer.getLayer().isSweepingRadarEnabled();
        setEnabled(isDefaultRasterLayer(activeLayer) || isSweepingRadarEnabled);
    }

    /**
     * Writes a static, so every instance uses the new id; returns this so calls can be chained.
     */
    public SmartRadarManager setDefaultRaster(String defaultRaster) {
        DEFAULT_RASTER_TESSERID = defaultRaster;
        return this;
    }

    public SmartRadarManager setHideDiagonalKm(double hideBelowKm) {
        HIDE_BELOW_DIAGONAL_KM = hideBelowKm;
        return this;
    }

    public SmartRadarManager setPercentVisible(double percentVisible) {
        RADAR_VISIBLE_PERCENT = percentVisible;
        return this;
    }

    public SmartRadarManager setPaddingKm(int paddingKm) {
        RADAR_PADDING_KM = paddingKm;
        return this;
    }

     public void setShowMarkers(boolean showMarkers) {
        mShowMarkers = showMarkers;
    }

    public void setOnSmartRadarListener(@Nullable OnSmartRadarListener onSmartRadarListener) {
        mOnSmartRadarListener = onSmartRadarListener;
    }

    /**
     * Scans every value of the layer's provider parameters, not a particular key; a null layer or
     * null parameter map gives false.
     */
    public boolean isDefaultRasterLayer(WSIMapRasterLayer rasterLayer) {
        if (rasterLayer != null && rasterLayer.getDataProviderParameters()!= null) {
            for (String tesseraId : rasterLayer.getDataProviderParameters().values()) {
                if (ObjUtils.equals(DEFAULT_RASTER_TESSERID, tesseraId)) return true;
            }
        }
        return false;
    }
    /**
     * Rounds half up to an int, for example 230 km × 0.5 = 115.0 becomes 115.
     */
    private static int Round(double arg) {
        return (int) Math.round(arg);
    }

    /** Shows the sweep arm with the radar's transparency, or fully transparent otherwise */
    public void enableSweepArm(boolean isDefaultMap, String tesseraId, WSIMapRasterLayer mapRaster) {
        // Does nothing when the radar has no attributes. The layer is changed, and the camera
        // position re-sent to redraw, only when the transparency actually differs.
        RadarAttributes radarAttributes = mRefRadarStatusManager.get().getRadarAttributes().get(tesseraId);
        if (radarAttributes != null) {
            float sweepArmTransparency = isDefaultMap ? radarAttributes.sweepArmTransparency : 1;
            if (mapRaster.getLayer().getSweepArmTransparency() != sweepArmTransparency) {
                mapRaster.getLayer().setSweepArmTransparency(sweepArmTransparency);
                getWSIMapView().getWSIMapController().notifyCameraPosition();
            }
        }
    }

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    /**
     * Draws an outline only, closing the ring back at the northwest corner; used only for debug
     * boxes.
     */
    private void addBox(GoogleMap googleMap, LatLngBounds bounds, int color) {
        LatLng northwest = new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
        LatLng southeast = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
        googleMap.addPolygon(new PolygonOptions()
                .add(northwest, bounds.northeast, southeast, bounds.southwest, northwest)
                .strokeColor(color));
    }

    /**
     * @return distance in km between the radar center and the screen center, or
     * Double.MAX_VALUE if the radar is not suitably within the screen bounds
     * */
    private double getRadarVisibleCenterDistanceKm(RadarStatus radarStatus, LatLngBounds screenBounds) {
        // Scales the radar range by RADAR_VISIBLE_PERCENT, for example 200 km at 0.6 gives a 120
        // km box.
        LatLngBounds radarVisibleBounds = radarStatus
                .getBounds(false, Round(radarStatus.rangeKm*RADAR_VISIBLE_PERCENT));
        LatLngBounds radarPaddingBounds = radarStatus.getBounds(true, RADAR_PADDING_KM);

        // With a percent set, the radar qualifies when no corner of its padded box is on screen
        // and the whole scaled box is. With percent zero, it qualifies when the screen lies wholly
        // inside the padded box and no padded corner shows.
        boolean isWithinRadarBounds = RADAR_VISIBLE_PERCENT != 0
                ? !containsPart(screenBounds, radarPaddingBounds) && containsAll(screenBounds, radarVisibleBounds)
                : !containsPart(screenBounds, radarPaddingBounds)&& containsAll(radarPaddingBounds, screenBounds);
        // Double.MAX_VALUE is the sentinel that onCameraIdle treats as not eligible.
        double kmBetween = Double.MAX_VALUE;

        if (isWithinRadarBounds) {
            float[] result = new float[1];
            Location.distanceBetween(radarStatus.center.latitude, radarStatus.center.longitude,
                    screenBounds.getCenter().latitude, screenBounds.getCenter().longitude, result);
            // Location.distanceBetween writes meters into result[0], so 45,300 m becomes 45.3 km.
            kmBetween = result[0] / 1000.0;
        }
        return kmBetween;
    }

    /** @return true if all corners of bounds are within the given searchBounds*/
    private static boolean containsAll(LatLngBounds searchBounds, LatLngBounds bounds) {
        // Only two corners are stored in LatLngBounds; the other two are built so that all four
        // corners are tested.
        LatLng boundsNorthwest = new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
        LatLng boundsSoutheast = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
        return searchBounds.contains(bounds.northeast) && searchBounds.contains(bounds.southwest)
                && searchBounds.contains(boundsNorthwest) && searchBounds.contains(boundsSoutheast);
    }

    /** @return true if part of bounds is within the given searchBounds*/
    private static boolean containsPart(LatLngBounds searchBounds, LatLngBounds bounds) {
        // Any one of the four corners being inside searchBounds is enough.
        LatLng boundsNorthwest = new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
        LatLng boundsSoutheast = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
        return searchBounds.contains(bounds.northeast) || searchBounds.contains(bounds.southwest)
                || searchBounds.contains(boundsNorthwest) || searchBounds.contains(boundsSoutheast);
    }

    /** Change google markers based on radar status update. */
    private boolean updateMarkers() {
        // Returns true only when a marker was added, replaced or removed; icon changes on existing
        // markers do not count.
        boolean isChanged = false;
        if (getWSIMapView().isReady() && mRunning) {
            GoogleMap googleMap = getWSIMapView().getGoogleMap();
            WSIMapRasterLayer mapRaster = getWSIMapView().getWSIMap().getActiveRasterLayer();
            // Computed once per pass, so all markers share the same visibility decision.
            boolean isDefaultMap = getShowMarkers(googleMap);
            synchronized (mRadarStatusSet) {
                // True only in DEBUG mode and only while no marker exists yet, so the debug boxes
                // are drawn once.
                boolean isInitialSet = mMapMarkerSet.size() == 0 && DEBUG;
                for (RadarStatus rs : mRadarStatusSet.values()) {
                    String tesseraId = rs.tesseraId;

                    LatLng center = rs.center;
                    Marker mapMarker = mMapMarkerSet.get(tesseraId);
                    boolean isSameIcon = true;
                    if (mapMarker == null) {
                        isSameIcon = false;
                    } else {
                        boolean isMarkerOnline = mapMarker.getZIndex() == MARKER_ACTIVE_ZINDEX;
                        double kmDistanceBetween = ServiceUtils
                                .kilometersBetweenLatLng(mapMarker.getPosition(), center);
                        // A marker is replaced when its radar moved more than 1 km or its online
                        // state flipped; for example, a marker created offline (z-index 1) for a
                        // radar now online is recreated with z-index 2.
                        if (kmDistanceBetween > 1 || isMarkerOnline != rs.isOnline()) {
                            isSameIcon = false;
                            if (DEBUG) {
                                if (kmDistanceBetween > 1) {
                                    MapConfigInfo.d(TAG,
                                            String.format("Moved from %f,%f to %f,%f",
                                                    mapMarker.getPosition().latitude,
                                                    mapMarker.getPosition().longitude,
                                                    rs.center.latitude, rs.center.longitude));

                                }
                                if (isMarkerOnline != rs.isOnline()) {
                                    MapConfigInfo.d(TAG,
                                            String.format("Changed from %b to %b", isMarkerOnline,
                                                    rs.isOnline()));

                                }
                            }
                        }
                    }
                    if (!isSameIcon) {
                        if (mapMarker != null) {
                            // Position or status changed, replace the marker
                            mapMarker.remove();
                            mMapMarkerSet.remove(tesseraId);
                        }

                        RadarAttributes radarAttr = mRefRadarStatusManager.get().getRadarAttributes().get(rs.tesseraId);
                        // The title prefers the attributes' site name over the status's site; the
                        // snippet shows range and last update.
                        mapMarker = googleMap.addMarker(new MarkerOptions()
                                .title(radarAttr != null ? radarAttr.site : rs.site)
                                .snippet(String.format("Range %d km\nLast update:\n%s",
                                        rs.rangeKm, rs.lastUpdatedStr))
                                .position(center)
                                .zIndex(rs.isOnline() ? MARKER_ACTIVE_ZINDEX : MARKER_INACTIVE_ZINDEX)
                        );
                        // The tag lets getRadarForMarker find the status on click.
                        mapMarker.setTag(rs.tesseraId);
                        mMapMarkerSet.put(tesseraId, mapMarker);
                        // An offline marker is hidden when any other radar, online or not, lies
                        // within 100 km of it.
                        if (DECLUTTER_INACTIVE_MARKERS && !rs.isOnline()) {
                            for (RadarStatus checkRS : mRadarStatusSet.values()) {
                                if (!checkRS.equals(rs)) {
                                    double kmDistanceBetween = ServiceUtils
                                            .kilometersBetweenLatLng(checkRS.center, rs.center);
                                    if (kmDistanceBetween < 100) {
                                        mapMarker.setVisible(false);
                                    }
                                }
                            }
                        }
                        // Debug: draw the radar bounds when the markers are first added
                        if (isInitialSet && rs.isOnline()) {
                            // Blue marks the scaled visible box, red the plain range box, and
                            // green the padded box when padding is set.
                            if (RADAR_VISIBLE_PERCENT != 0) {
                                addBox(googleMap,
                                        rs.getBounds(false, Round(rs.rangeKm*RADAR_VISIBLE_PERCENT)),
                                        Color.BLUE);
                            }
                            addBox(googleMap, rs.getBounds(true, 0.0), Color.RED);
                            if (RADAR_PADDING_KM != 0) {
                                addBox(googleMap, rs.getBounds(true, RADAR_PADDING_KM),
                                        Color.GREEN);
                            }
                        }

                        isChanged = true;
                    }
                    // Runs for every radar on every pass, so active, online and visibility styling
                    // follow layer and zoom changes.
                    if (mapMarker != null) {
                        setRadarIcon(mapMarker, rs, isDefaultMap, mapRaster);
                   }
                }

                // The keys are copied so markers can be removed from the map while the loop walks
                // the key set.
                Set<String> clonedRadarKeys = new HashSet<>(mMapMarkerSet.keySet());
                for (String tesseraId : clonedRadarKeys) {
                    // Drops the marker of any radar id that is no longer in the status map.
                    if (!mRadarStatusSet.containsKey(tesseraId)) {
                        // remove the marker of a radar that is no longer present
                        mMapMarkerSet.get(tesseraId).remove();
                        mMapMarkerSet.remove(tesseraId);
                        isChanged = true;
                    }
                }
            }
            // Re-installed on every pass so clicks always reach this manager.
            googleMap.setOnMarkerClickListener(this);
        }
        MapConfigInfo.d(TAG, "updateMarkers changed=" + isChanged);
        return isChanged;
    }

    /**
     * Locks on the status map for consistency with the other users of the marker map.
     */
    private void removeMarkers() {
        synchronized (mRadarStatusSet) {
            for (Marker mapMarker : mMapMarkerSet.values()) {
                mapMarker.remove();
            }
            mMapMarkerSet.clear();
        }
    }

    /**
     * Do we need to reset the tessera range?
     */
    public boolean isRangeChanged(RadarStatus rs, WSIMapRasterLayer activeLayer) {
        // Only the radar backing the active layer's first tessera id is checked. Its sweep length
        // is rounded to km and compared with rangeKm: 231.4 km vs 230 gives a difference of 1,
        // which is unchanged; 234 km gives 4, which is changed.
        String tesseraId = rs.tesseraId;
        boolean isChanged = false;
        if (activeLayer.getFirstTesseraId().equals(tesseraId)) {
            // Only update the range if it is different
            long rangeKm = Math.round(activeLayer.getLayer().getSweepArmLength()
                    .getSweepArmLengthInMeters() / 1000F);
            if (Math.abs(rangeKm - rs.rangeKm) > 2) {
                isChanged = true;
            }
        }
        return isChanged;
    }

    /** Unless the listener customizes it, the markers are hidden when the visible map diagonal
     * is not larger than HIDE_BELOW_DIAGONAL_KM. */
    public boolean getShowMarkers(GoogleMap googleMap) {
        // The listener is asked first; if it returns true, the value from setShowMarkers wins.
        boolean isCustomized = mOnSmartRadarListener != null
                && mOnSmartRadarListener.onShowMarkers(this, getWSIMapView().getGoogleMap());
        if (isCustomized) {
            return mShowMarkers;
        }
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        // Uses the northeast-to-southwest diagonal; with the limit at 20 km, a 15 km diagonal
        // returns false and the markers become nearly transparent.
        double kmDistance = ServiceUtils.kilometersBetweenLatLng(bounds.northeast, bounds.southwest);
        return kmDistance > HIDE_BELOW_DIAGONAL_KM;
    }

    /**
     * Sets the marker icon for the radar's online and active state, unless the listener handles it.
     */
    public void setRadarIcon(Marker mapMarker, RadarStatus radarStatus, boolean isDefaultMap,
                             WSIMapRasterLayer activeRasterLayer) {
        // The sweep arm is adjusted before the listener can take over marker styling.
        enableSweepArm(isDefaultMap, radarStatus.tesseraId, activeRasterLayer);
        // Active means this radar backs the active layer's first tessera id and is online.
        boolean isActiveRadar = activeRasterLayer.getFirstTesseraId().equals(radarStatus.tesseraId)
                && radarStatus.isOnline();
        boolean isCustomized = mOnSmartRadarListener != null
                && mOnSmartRadarListener.onSetMarker(mapMarker, radarStatus, isDefaultMap, isActiveRadar);
        if (isCustomized) return;
        mapMarker.setIcon(radarStatus.isOnline() ? (
                isActiveRadar ? mRadarActiveIcon : mRadarOnIcon) : mRadarOffIcon);
        // Hidden markers stay on the map with almost zero alpha rather than being removed.
        mapMarker.setAlpha(isDefaultMap ? 1F : 0.01F);
        // Bottom-center anchor puts the icon's base on the radar position.
        mapMarker.setAnchor(0.5F, 1F);
    }

    @Override
    public void onCameraIdle() {
        if (getWSIMapView().isReady() && mRunning) {
            MapConfigInfo.d(TAG, "cameraIde");

            // The visible region at idle is the screen box against which each radar is tested.
            GoogleMap googleMap = getWSIMapView().getGoogleMap();
            LatLngBounds mapBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

            RadarStatus bestMatchRadarStatus = null;
            double bestMatchKm = Double.MAX_VALUE;
            // Find the online radar closest to the center of the screen
            synchronized (mRadarStatusSet) {
                // Offline radars are never candidates.
                for (RadarStatus rs : mRadarStatusSet.values()) {
                    if (!rs.isOnline()) {
                        continue;
                    }
                    double distanceKm = getRadarVisibleCenterDistanceKm(rs, mapBounds);
                    // Only a strictly smaller distance replaces the best match, so on a tie the
                    // first radar iterated is kept.
                    if (distanceKm < bestMatchKm) {
                        bestMatchRadarStatus = rs;
                    }
                    bestMatchKm = Math.min(bestMatchKm, distanceKm);
                }
            }
            // A non-null return means a different radar was just activated, which triggers the
            // RADAR_ACTIVATED info callback.
            if (bestMatchKm != Double.MAX_VALUE) {
                WSIMapRasterLayer lastActiveLayer = setActiveRadarLayer(bestMatchRadarStatus, false);
                if (lastActiveLayer != null) {
                    Marker marker = mMapMarkerSet.get(bestMatchRadarStatus.tesseraId);
                    showMarkerInfo(marker, OnSmartRadarListener.RADAR_ACTIVATED);
                }
            } else {
                // Deactivate the previous layer.
                setActiveRadarLayer(null, false);
            }
            // Runs after the layer switch so the active icon moves to the new radar.
            updateMarkers();
        }
    }

    /** Set a radar active */
    @Nullable
    private WSIMapRasterLayer setActiveRadarLayer(RadarStatus bestMatchRadarStatus, boolean force) {
        // Returns the newly activated radar layer. When called with null, it returns the default
        // layer. In every other case it returns null, including when the radar was already active
        // or when it fell back to the default layer for a non-null radar.
        WSIMapRasterLayer activeRasterLayer = getWSIMapView().getWSIMap().getActiveRasterLayer();
        if (bestMatchRadarStatus != null && bestMatchRadarStatus.isOnline()) {
            MapConfigInfo.d(TAG, "setActiveRadarLayer " + bestMatchRadarStatus.site);
            // This radar is already active
            if (!force && activeRasterLayer.getFirstTesseraId().equals(bestMatchRadarStatus.tesseraId)) {
                return null;
            }
            RadarAttributes radarAttributes = mRefRadarStatusManager.get()
                    .getRadarAttributes().get(bestMatchRadarStatus.tesseraId);

            if (radarAttributes != null) {
                // The sweep arm length comes from the status range in km; speed, transparency,
                // tint and loop behavior come from the attributes.
                SweepArmLength length = new SweepArmLength(
                        SweepArmLengthUnit.KILOMETERS, bestMatchRadarStatus.rangeKm);
                SweepArmSpeed speed = radarAttributes.sweepArmSpeed;
                float transparency = radarAttributes.sweepArmTransparency;
                LatLng latLng = bestMatchRadarStatus.center;

                activeRasterLayer = getWSIMapView().setActiveRadarLayer(
                        bestMatchRadarStatus.tesseraId, radarAttributes.site, latLng, length,
                        speed, transparency, radarAttributes.sweepArmTint, radarAttributes.loopBehavior);
                if (activeRasterLayer != null) {
                    return activeRasterLayer;
                }
            }
            // Reached when attributes are missing or the view returned null; control then falls
            // through to the default layer.
            MapConfigInfo.e(TAG, "Failed to set active radar layer " +
                    bestMatchRadarStatus.site);
        }
        // Fallback: the first available layer whose provider parameters contain the default id is
        // made active, unless it already is.
        List<WSIMapRasterLayer> availableLayers = getWSIMapView().getWSIMap().getAvailableRasterLayers();
        if (availableLayers != null && availableLayers.size() != 0) {
            for (WSIMapRasterLayer rasterLayer : availableLayers) {
                if (!TextUtils.isEmpty(DEFAULT_RASTER_TESSERID)) {
                    if(rasterLayer.getDataProviderParameters() != null) {
                        for (String tesseraId : rasterLayer.getDataProviderParameters().values()) {
                            if (ObjUtils.equals(DEFAULT_RASTER_TESSERID, tesseraId)) {
                                if (activeRasterLayer != rasterLayer) {
                                    getWSIMapView().getWSIMap().setActiveRasterLayer(rasterLayer);
                                }
                                // The default layer is returned only when no radar was requested,
                                // which onCameraIdle ignores anyway.
                                return bestMatchRadarStatus == null ? rasterLayer : null;
                            }
                        }
                    }
                } else if (isDefaultRasterLayer(rasterLayer)) {
                    if (activeRasterLayer != rasterLayer) {
                        getWSIMapView().getWSIMap().setActiveRasterLayer(rasterLayer);
                    }
                    return bestMatchRadarStatus == null ? rasterLayer : null;
                }
            }
        }
        return null;
    }

    /** @return true if the click was handled for a radar marker */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false while stopped leaves the click to the map's default handling.
        if (!mRunning) return false; // If not running then do nothing
        GoogleMap googleMap = getWSIMapView().getGoogleMap();
        Projection projection = googleMap.getProjection();
        // The marker position is passed through the current projection to screen space and back,
        // and the result becomes the pan target.
        Point markerPoint = projection.toScreenLocation(marker.getPosition());
        LatLng markerCenter = projection.fromScreenLocation(markerPoint);

        RadarStatus radarStatus = getRadarForMarker(marker);
        if (radarStatus != null) {
            // A zero range or an offline radar only pans to the marker at the current zoom.
            int rangeMeters = radarStatus.rangeKm*1000;
            if (rangeMeters == 0 || !radarStatus.isOnline()) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerCenter,
                        googleMap.getCameraPosition().zoom));
            } else {
                LatLngBounds screenBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                // Fit the radar bounds to the screen ratio
                LatLngBounds radarPaddingBounds = radarStatus.getBounds(true, RADAR_PADDING_KM-10);
                // Width over height, for example 1080 × 1920 pixels gives 0.5625.
                double radarRatio = (double)getWSIMapView().getWidth() / getWSIMapView().getHeight();
                LatLngBounds oppositeBounds = getOutsideBox(radarPaddingBounds, radarRatio);

                // No pixel padding, animated over 200 ms; the layer is switched right after the
                // animation starts.
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(oppositeBounds, 0);
                getWSIMapView().getWSIMap().animateCamera(update, 200, null);
                WSIMapRasterLayer lastActiveLayer = setActiveRadarLayer(radarStatus, false);
                // Info and marker refresh happen only when the clicked radar actually became the
                // active layer.
                if (lastActiveLayer != null) {
                    showMarkerInfo(marker, OnSmartRadarListener.RADAR_TOUCH);
                    updateMarkers();
                }
            }
            // Consuming the click suppresses the map's default centering and info window for radar
            // markers.
            return true;
        }
        // We return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }

    /**
     * Does nothing without a listener; showing the info window is left to the listener.
     */
    public void showMarkerInfo(Marker marker, @OnSmartRadarListener.RadarMarkerEvent int event) {
        if (mOnSmartRadarListener != null) {
            mOnSmartRadarListener.onShowMarkerInfo(getWSIMapView(), marker, event);

        }
    }

    /**
     * Scales both half-extents of the padded box by a ratio of at most 1 around its center. For
     * example, a ratio of 1.78 becomes 0.5625, so deltas of 2° latitude and 3° longitude shrink to
     * 1.125° and 1.6875°.
     */
    private LatLngBounds getOutsideBox(LatLngBounds radarPaddingBounds, double radarRatio) {
        if (radarRatio > 1) {
            // Reverse ratio so it returns an inscribed rectangle
            radarRatio = 1./radarRatio;
        }
        LatLng radarCenter = radarPaddingBounds.getCenter();
        double deltaLatitude = (radarPaddingBounds.northeast.latitude - radarCenter.latitude)*radarRatio;
        double deltaLongitude = (radarPaddingBounds.northeast.longitude - radarCenter.longitude)*radarRatio;
        LatLng northeast = new LatLng(radarCenter.latitude+deltaLatitude,
                radarCenter.longitude+deltaLongitude);
        LatLng southwest = new LatLng(radarCenter.latitude-deltaLatitude,
                radarCenter.longitude-deltaLongitude);
        return LatLngBounds.builder().include(northeast).include(southwest).build();
    }

    private RadarStatus getRadarForMarker(Marker marker) {
        // The tag set in updateMarkers is the tessera id; a marker whose id is not in the status
        // map yields null.
        String tesseraId = (String)marker.getTag();
        synchronized (mRadarStatusSet) {
            RadarStatus matchingRadar = mRadarStatusSet.get(tesseraId);
            if (matchingRadar != null) {
                return matchingRadar;
            }
        }
        return null;
    }

    /** Starts the manager if it is not running, or stops it */
    public void setEnabled(boolean isEnabled) {
        // Enabling while running does nothing, but disabling always runs stop, even when already
        // stopped.
        if (isEnabled) {
            if (!mRunning) start(); // this one is not running so start
        } else {
            stop();
        }
    }

    /**
     * Reports the running flag, which start and stop maintain.
     */
    public boolean getEnabled() {
        return mRunning;
    }

    /**
     * Reloads statuses on each broadcast and pushes them through doUpdate; in DEBUG mode it also
     * owns the thread that fakes status changes.
     */
    private class LocalReceiver extends BroadcastReceiver {
        /**
         * Angle in degrees, stepped by 30 and wrapped at 360, used to move the debug radar on a
         * circle.
         */
        int mDebugDegrees = 0;
        LatLng mDebugCenter;
        Thread mDebugThread;
        DebugRunnable mDebugRunnable;

        /**
         * Creates the debug runnable at most once, only with more than one radar, and starts it
         * only if the fixed debug id has a status with a center.
         */
        void generateDebugData() {
            if (DEBUG && mRadarStatusSet != null) {
                if (mRadarStatusSet.size() > 1 && mDebugRunnable == null)  {
                    mDebugRunnable = new DebugRunnable();
                    RadarStatus debugRadarStatus = mRadarStatusSet.get("0856");
                    if (debugRadarStatus != null && (mDebugCenter = debugRadarStatus.center) != null) {
                        mDebugRunnable .start();
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra "radarStatusChanged" forces the active layer to be reapplied even when no
            // marker changed.
            String radarStatusExtra = intent.getStringExtra("radarStatus");
            boolean radarStatusChanged = "radarStatusChanged".equals(radarStatusExtra);
            // The map reference is replaced on every broadcast, so later synchronized blocks lock
            // on the new map.
            mRadarStatusSet = mRefRadarStatusManager.get().getRadarStatusSet();
            MapConfigInfo.d("LocalReceiver", radarStatusExtra + " RadarStatus radars=" + mRadarStatusSet.size());
            generateDebugData();
            doUpdate(radarStatusChanged);
        }

        class DebugRunnable implements Runnable {
            @Override
            public void run() {
                // Wakes every five seconds until interrupted; an interrupt during sleep ends the
                // loop.
                while (!mDebugThread.isInterrupted()) {
                    boolean isOnline = false;

                    try {
                        //noinspection BusyWait
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        break;
                    }
                    boolean isUpdated;
                    RadarStatus debugRadarStatus = mRadarStatusSet.get("0856");
                    if (debugRadarStatus != null) {
                        // Steps of 30° move the center around a one-degree circle: at 90° the
                        // offset is +1 latitude and 0 longitude. The radar goes offline at 0° and
                        // 180°, so twice in each twelve-step cycle.
                        mDebugDegrees = (mDebugDegrees + 30) % 360;
                        double angle = Math.toRadians(mDebugDegrees);
                        double longitude = Math.cos(angle);
                        double latitude = Math.sin(angle);

                        debugRadarStatus.center = new LatLng(mDebugCenter.latitude + latitude,
                                mDebugCenter.longitude + longitude);
                        isOnline = mDebugDegrees != 0 && mDebugDegrees != 180;
                        debugRadarStatus.status = isOnline ? "online" : "offline";
                        isUpdated = true;
                    } else {
                        isUpdated = false;
                    }
                    debugRadarStatus = mRadarStatusSet.get("0854");
                    if (debugRadarStatus != null) {
                        debugRadarStatus.status = "online";
                        // The range cycles through 100 to 430 km as the angle advances.
                        debugRadarStatus.rangeKm = 100+mDebugDegrees;
                        isUpdated = true;
                    }

                    if (isUpdated) {
                        // View.post runs doUpdate on the view's UI thread rather than on this
                        // background thread.
                        getWSIMapView().post(new Runnable() {
                            @Override
                            public void run() {
                                doUpdate(true);
                            }
                        });
                    }
                }
            }

            /**
             * Interrupts any previous thread before starting a new one on this runnable.
             */
            public void start() {
                stop();
                mDebugThread = new Thread(this);
                mDebugThread.start();
            }

            public void stop() {
                if (mDebugThread != null) {
                    mDebugThread.interrupt();
                }
            }
        }

        /**
         * Resumes the debug thread after a restart only when the runnable and its center were set
         * up earlier.
         */
        public void start() {
            if (mDebugRunnable != null && mDebugCenter != null) {
                mDebugRunnable.start();
            }
        }

        public void stop() {
            if (mDebugRunnable != null) {
                mDebugRunnable.stop();
            }
        }
    }

    /**
     * Markers are always refreshed; a flagged status change or a marker change also reapplies the
     * active layer and notifies the listener.
     */
    private void doUpdate(boolean radarStatusChanged) {
        boolean changed = updateMarkers();

        if (radarStatusChanged || changed) {
            if (getWSIMapView() != null && getWSIMapView().getWSIMap() != null) {
                // The current layer's first tessera id is looked up in the status map; the default
                // layer usually has no entry, so null is passed and the default fallback applies.
                String firstTesseraId = getWSIMapView().getWSIMap().getActiveRasterLayer().getFirstTesseraId();
                RadarStatus status = mRadarStatusSet.get(firstTesseraId);
                // force = true rebuilds the radar layer from the latest range and center even
                // though the same radar stays active.
                setActiveRadarLayer(status, true);
                // Runs the nearest-radar selection again, since moved or toggled radars may change
                // which one frames the screen.
                onCameraIdle();
                if (mOnSmartRadarListener != null) {
                    mOnSmartRadarListener.onStatusChanged(mRadarStatusSet.values());
                }
            }
        }
    }
}
