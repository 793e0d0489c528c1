/*
 * Polls a radar status web service for one member id and map id, and keeps only entries whose
 * layer id is registered in the static attributes map. The kept entries are persisted to
 * SharedPreferences and announced through an in-app broadcast that reports either ready or
 * changed. start first restores the saved statuses, then schedules the receiver with a fixed
 * five-minute delay. Both tasks run on the same single-thread scheduler, so a restore and a fetch
 * never overlap. Attributes must be registered through addRadarAttributes before fetching, or
 * every fetched entry is dropped.
 */
package com.belronor.android.framework.radar;

import static com.belronor.android.framework.map.settings.MapConfigInfo.d;
import static com.belronor.android.framework.map.settings.MapConfigInfo.e;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.belronor.android.framework.utils.ObjUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarStatusManager {

	public static final String RADAR_STATUS_READY = "radarStatusReady";
	public static final String RADAR_STATUS_CHANGED = "radarStatusChanged";

	public static final String INTENT_RADAR_STATUS = "radarStatus";
	public static final String INTENT_RADAR_STATUS_EXTRA = "radarStatus";

	private static String TAG = "RadarStatusManager";

	// radar status update interval
	private static final long RADAR_STATUS_INTERVAL_MILLI = 5 * 1000 * 60;
	/**
	 * Filled with the member id and then the map id.
	 */
	private static final String RADAR_STATUS_URL = "https://wsidata.weather.com/201303/%s/%s/radarinfo/status";

	private final ScheduledThreadPoolExecutor mScheduler;
	private final SharedPreferences mPref;

	private RadarStatusReceiver mRadarStatusReceiver;
	private ScheduledFuture<?> mRadarStatusFuture;

	/**
	 * Keyed by layer id. It is replaced by a new map on restore or change, never edited in place.
	 */
	private Map<String, RadarStatus> mRadarStatusSet = new HashMap<>();

	private final Context mContext;

	private final String mMemberId;

	private final String mMapId;

	/**
	 * Static, so it is shared by every manager instance and decides which layer ids are kept.
	 */
	private static final Map<String, RadarAttributes> mRadarAttributes = new HashMap<>();

	/**
	 * Overwrites any earlier entry for the same layerId and returns the newly stored attributes.
	 */
	public static RadarAttributes addRadarAttributes(String layerId, String desc,
			SweepArmSpeed sweepRate, float rangeKm, int fetchZoom) {
		mRadarAttributes.put(layerId, new RadarAttributes(layerId, desc, sweepRate, rangeKm, fetchZoom));
		return mRadarAttributes.get(layerId);
	}

	private static final String PREF_KEY_STATUS_SET = "radarStatusSet"; // Set<String> radardStatus.saveToString()

	public RadarStatusManager(Context context, String memberId, String mapId) {
		mContext = context;
		mScheduler = (ScheduledThreadPoolExecutor) Executors
				.newScheduledThreadPool(1);
		// The preferences file is named after the broadcast action string.
		mPref = mContext.getSharedPreferences(INTENT_RADAR_STATUS, Context.MODE_PRIVATE);
		mMemberId = memberId;
		mMapId = mapId;
	}

	/**
	 * Returns true only when a non-empty JSON object was parsed without error. An empty response,
	 * an empty object, a parse error or a connection error is logged and gives false, leaving the
	 * current statuses untouched.
	 */
	private boolean getRadarServerStatus() {
		boolean result = false;
		try {
			String url = String.format(Locale.US, RADAR_STATUS_URL,
					mMemberId, mMapId);
			String strJSON = ServiceUtils.loadResourceAsString(url,"UTF-8");

			if (TextUtils.isEmpty(strJSON)) {
				e(TAG, url + ", no radar status data");
			} else {
				d(TAG, "json length=" + strJSON.length());
				try {
					JSONObject json = new JSONObject(strJSON);
					if (json.length() != 0) {
						parseRadarStatusJson(json);
						result = true;
					} else {
						e(TAG, url + ", no radar status data");
					}
				} catch (JSONException e) {
					e(TAG, url, e);
				}
			}
		} catch (ConnectionException e) {
			e(TAG, RADAR_STATUS_URL, e);
		}
		return result;
	}

	/**
	 * Runs on the scheduler thread. If nothing was saved, no broadcast is sent. Saved strings that
	 * createFrom cannot rebuild (null) are skipped.
	 */
	private void loadSavedRadarStatus() {
		mScheduler.execute(new Runnable() {
			@Override
			public void run() {
				Set<String> pref = mPref.getStringSet(PREF_KEY_STATUS_SET, null);
				if(pref != null) {
					Map<String, RadarStatus> rdrStatusSetRestored = new HashMap<>();
					for(String savedStatus : pref) {
						RadarStatus radarStatus = RadarStatus.createFrom(savedStatus);
						if(radarStatus != null) {
							rdrStatusSetRestored.put(radarStatus.tesseraId, radarStatus);
						}
					}
					mRadarStatusSet = rdrStatusSetRestored;
					d(TAG, "Radar status restored length=" + mRadarStatusSet.size());
					notifyRadarStatusReady(RADAR_STATUS_READY);
				}
			}
		});
	}

	/**
	 * The action extra tells receivers whether the statuses are merely available or have changed.
	 */
	private void notifyRadarStatusReady(String action) {
		d(TAG, "Notify ready, radards=" + mRadarStatusSet.size());
		Intent intent = new Intent(INTENT_RADAR_STATUS);
		intent.putExtra(INTENT_RADAR_STATUS_EXTRA, action);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * For example, if the features list layers A and B but only A is registered, the new map holds
	 * only A. A missing key throws JSONException, which aborts the parse before the current map is
	 * touched.
	 */
	private void parseRadarStatusJson(JSONObject json) throws JSONException {
		Map<String, RadarStatus> rdrStatusSetTmp = new HashMap<>();
		Set<String> tesseraSetSupposed = mRadarAttributes.keySet();
		String action = RADAR_STATUS_READY;
		JSONArray features = json.getJSONArray("features");
		// With no features there is no comparison, but a ready broadcast is still sent below.
		if (features != null && features.length() > 0) {
			for (int i = 0; i != features.length(); i++) {
				JSONObject feature = features.getJSONObject(i);
				RadarStatus radardStatus = new RadarStatus();
				feature.getString("type");
				JSONObject geometry = feature.getJSONObject("geometry");
				String geoType = geometry.getString("type");
				if ("Point".equals(geoType)) {
					JSONArray coordinates = geometry
							.getJSONArray("coordinates");
					double x = coordinates.getDouble(0);
					double y = coordinates.getDouble(1);
					// The coordinates are in longitude, latitude order, so they are swapped for
					// LatLng.
					radardStatus.center = new LatLng(y, x);
				}
				JSONObject prop = feature.getJSONObject("properties");
				radardStatus.site = prop.getString("site").trim();
				radardStatus.status = prop.getString("status").trim();
				radardStatus.lastUpdatedStr = prop.getString("lastUpdated");
				radardStatus.rangeKm = prop.getInt("range");
				radardStatus.tesseraId = prop.getString("layerId").trim();

				if(tesseraSetSupposed.contains(radardStatus.tesseraId)) {
					rdrStatusSetTmp.put(radardStatus.tesseraId, radardStatus);
				}
			}
			// Only a map that differs from the current one is adopted, saved and reported as
			// changed. Otherwise the broadcast says ready.
			if(!ObjUtils.equals(rdrStatusSetTmp, mRadarStatusSet)) {
				mRadarStatusSet = rdrStatusSetTmp;
				saveRadarStatus();
				action = RADAR_STATUS_CHANGED;
			}
		}
		notifyRadarStatusReady(action);
	}

	private void saveRadarStatus() {
		Set<String> statusSet = new HashSet<>();
		for(RadarStatus status : mRadarStatusSet.values()) {
			statusSet.add(status.saveToString());
		}
		// apply writes asynchronously; the in-memory map is already updated.
		mPref.edit().putStringSet(PREF_KEY_STATUS_SET, statusSet).apply();
		d(TAG, "Radar status saved length=" + mRadarStatusSet.size());
	}

	public Map<String, RadarAttributes> getRadarAttributes() {
		return mRadarAttributes;
	}

	public Set<String> getRadarIds() {
		return mRadarAttributes.keySet();
	}

	public Map<String, RadarStatus> getRadarStatusSet() {
		return mRadarStatusSet;
	}

	static class RadarStatusReceiver implements Runnable {
		final RadarStatusManager mRadarStatusManager;
		/**
		 * Static, so it is shared by all receivers and used only to log the interval between runs
		 * in debug mode.
		 */
		static long mPrevTimeMilli;

		RadarStatusReceiver(RadarStatusManager manager) {
			mRadarStatusManager = manager;
		}

		@Override
		public void run() {
			if (!MapConfigInfo.DEBUG) {

			} else {
				if (mPrevTimeMilli == 0) {
					mPrevTimeMilli = System.currentTimeMillis();
				}
				long intervalMilli = System.currentTimeMillis()
						- mPrevTimeMilli;
				mPrevTimeMilli =  System.currentTimeMillis();
				d("RadarStatusReceiver",
						String.format("Thread=%d, Interval=%d", Thread
								.currentThread().getId(), intervalMilli));
			}
			// On failure it retries once after one second. The retry's result is ignored, and the
			// next attempt comes with the next scheduled run.
			if(!mRadarStatusManager.getRadarServerStatus()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignored) {}
				mRadarStatusManager.getRadarServerStatus();
			}
		}
	}

	/**
	 * Each call queues a restore, but polling is scheduled only while no receiver exists, so
	 * repeated starts do not stack schedules.
	 */
	public void start() {
		loadSavedRadarStatus();
		d(TAG, " start " + mRadarStatusReceiver + " #Attributes=" + mRadarAttributes.size());
		if (mRadarStatusReceiver == null) {
			mRadarStatusReceiver = new RadarStatusReceiver(this);
			mRadarStatusFuture = mScheduler.scheduleWithFixedDelay(mRadarStatusReceiver, 0,
					RADAR_STATUS_INTERVAL_MILLI, TimeUnit.MILLISECONDS);
		}
	}

	public void stop() {
		d(TAG, " stop " + mRadarStatusReceiver);
		if (mRadarStatusReceiver != null) {
			// Passing false lets a fetch already in progress finish. The scheduler itself stays
			// alive, so start can schedule again.
			mRadarStatusFuture.cancel(false);
			mRadarStatusReceiver = null;
		}
	}
}
