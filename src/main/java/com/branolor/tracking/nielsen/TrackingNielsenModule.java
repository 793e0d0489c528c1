/*
 * Forwards analytics calls from React Native JavaScript to one shared AppSdk instance, for page
 * views, content and ad playback, playhead positions and app foreground or background state.
 * initialize must run first, because most methods do nothing while mAppSdk is null and
 * getOptOutUrl rejects instead. In a typical video flow, videoStarted stores content metadata and
 * trackAdData switches to ad state and sends ad metadata. Then videoResumedAfterAd stops the ad
 * session and replays the stored content metadata, while setVideoPlayhead keeps feeding positions.
 * The hasPreRoll flag suppresses content metadata from the moment a preroll is reported until stop
 * or videoResumedAfterAd clears it. Failures are logged and usually recorded in Crashlytics, not
 * thrown back to JavaScript.
 */
package com.branolor.tracking.nielsen;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nielsen.app.sdk.AppSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingNielsenModule extends ReactContextBaseJavaModule {

    /**
     * Static, so every module instance shares the one SDK object that the first successful
     * initialize creates.
     */
    private static AppSdk mAppSdk;
    /**
     * Static so that a foreground report arriving before the SDK exists is remembered and replayed
     * by initialize.
     */
    private static Boolean isForeground = false;
    private Boolean isPlaying = false;
    /**
     * Read by setVideoPlayhead: while an ad plays, livestream positions come from TIME_WATCHED
     * instead of the clock.
     */
    private Boolean isAdPlaying = false;
    /**
     * Saved by videoStarted and reused by videoResumedAfterAd to restart content tracking after an
     * ad.
     */
    private ReadableMap mVideoContentMetadata = null;
    private String mAppName = "";
    /**
     * Set on each initialize call; mAppID is copied into ad metadata and mAppName picks the
     * default vcid.
     */
    private String mAppID = "";
    private String LONGFORM = "long-form";
    /**
     * Default adloadtype for content metadata whose caller supplies none.
     */
    private String ADLOAD_TYPE_DYNAMIC = "2";
    private String CONTENT = "content";
    /**
     * Fixed value that loadMetaDataForContent searches for "deportes" to decide whether the
     * analytics section becomes the program.
     */
    private String appSLUG = "noti";
    /**
     * Set when a preroll ad is reported; while true, loadMetaDataForContent returns without
     * sending anything.
     */
    private boolean hasPreRoll = false;
    private ReactApplicationContext mReactContext;


    public TrackingNielsenModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // Kept so the SDK and foreground calls can use the application context rather than an
        // activity.
        mReactContext = reactContext;
    }


    /**
     * Builds the SDK config from appId and appName with sfcode fixed to "dcr", and creates the SDK
     * only on the first call. Later calls update mAppID and mAppName but keep the existing SDK. A
     * JSONException leaves the SDK uncreated and is logged and reported.
     */
    @ReactMethod
    public void initialize(ReadableMap data) {
        String appId = data.getString("appId");
        String appName = data.getString("appName");

        JSONObject config = null;
        JSONObject appSdkConfig = null;

        /* Setting up the SDK configuration on initialization */
        try {
            appSdkConfig = new JSONObject()
                    .put("appid", appId)
                    .put("appname", appName)
                    .put("sfcode", "dcr");
            if (mAppSdk == null) {
                mAppSdk = new AppSdk(mReactContext.getApplicationContext(), appSdkConfig, config);

                // Replays a foreground state recorded by appForeground before the SDK existed.
                if (isForeground)
                    appForeground(mReactContext.getApplicationContext());
            }
            mAppID = appId;
            mAppName = appName;
        } catch (JSONException e) {
            Log.e("ReactNative", "Couldn\u2019t prepare JSONObject for appSdkConfig", e);
            this.reportNielsenError(e);
        }
    }

    /**
     * Copies only Null, Boolean, Number and String entries into JSON; map and array values fall
     * through the switch and are dropped. Numbers become doubles, so 3 is sent as 3.0. A failure
     * on one key skips just that key. Nothing is sent if the result is empty or the SDK is
     * missing.
     */
    @ReactMethod
    public void trackStaticView(ReadableMap params) {
        JSONObject receivedParams = new JSONObject();
        ReadableMapKeySetIterator paramsIterator = params.keySetIterator();
        while (paramsIterator.hasNextKey()) {
            try {
                String key = paramsIterator.nextKey();
                ReadableType readableType = params.getType(key);

                switch (readableType) {
                    case Null:
                        receivedParams.put(key, JSONObject.NULL);
                        break;
                    case Boolean:
                        receivedParams.put(key, params.getBoolean(key));
                        break;
                    case Number:
                        receivedParams.put(key, params.getDouble(key));
                        break;
                    case String:
                        receivedParams.put(key, params.getString(key));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mAppSdk != null && receivedParams.length() > 0) {
            Log.e("ReactNative", "STATIC VIEW TrackingNielsen new tracking view with metadata " + receivedParams);
            mAppSdk.loadMetadata(receivedParams);
        }
    }

    /**
     * Resolves with the SDK's opt-out URL string, or rejects with E_NOT_INITIALIZED before
     * initialize has created the SDK.
     */
    @ReactMethod
    public void getOptOutUrl(Promise promise) {
        if (mAppSdk != null)
            promise.resolve(mAppSdk.userOptOutURLString());
        else
            promise.reject("E_NOT_INITIALIZED", "Nielsen SDK is not initialized");
    }

    @ReactMethod
    public void play(final ReadableMap metadata) {
        if (mAppSdk != null)
            mAppSdk.play(readableMapToJSONObject(metadata));
    }

    /**
     * Walks the keys and takes each value from toHashMap, so nested maps and arrays arrive as the
     * Java collections that method returns. On a JSONException the keys converted so far are still
     * returned.
     */
    private static JSONObject readableMapToJSONObject(final ReadableMap readableMap) {
        JSONObject convertedMap = new JSONObject();
        try {
            ReadableMapKeySetIterator readableMapIterator = readableMap.keySetIterator();
            Map<String, Object> values = readableMap.toHashMap();
            while (readableMapIterator.hasNextKey()) {
                String nextKey = readableMapIterator.nextKey();
                convertedMap.put(nextKey, values.get(nextKey));
            }
        } catch (JSONException e) {
            Log.e("Error JSON - Nielsen", e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return convertedMap;
    }

    /**
     * Starts a new thread for every call and checks the SDK inside that thread. The position is in
     * seconds, as produced by setVideoPlayhead.
     */
    @ReactMethod
    public void setPlayheadPosition(final Long playheadPosition) {
        new Thread(() -> {
            if (mAppSdk != null)
                mAppSdk.setPlayheadPosition(playheadPosition);
        }).start();
    }

    @ReactMethod
    public void stop() {
        if (mAppSdk != null) {
            mAppSdk.stop();
            // Clearing here lets content metadata be sent again once the preroll session is
            // stopped, but only when the SDK exists.
            hasPreRoll = false;
        }
    }

    @ReactMethod
    public void end() {
        if (mAppSdk != null)
            mAppSdk.end();
    }

    /**
     * Same effect as end: it ends the SDK session.
     */
    @ReactMethod
    public void trackyAny() {
        if (mAppSdk != null)
            mAppSdk.end();
    }

    /**
     * Only records state and metadata; nothing reaches the SDK until content metadata is loaded,
     * for example by videoResumedAfterAd.
     */
    @ReactMethod
    public void videoStarted(ReadableMap values) {
        this.isPlaying = true;
        this.isAdPlaying = false;
        mVideoContentMetadata = values;
    }

    /**
     * The order matters: the ad session is stopped and hasPreRoll cleared before the stored
     * content metadata is loaded, because loadMetaDataForContent returns early while hasPreRoll is
     * true.
     */
    @ReactMethod
    public void videoResumedAfterAd(ReadableMap values) {
        try {
            if (this.isAdPlaying) {
                this.isAdPlaying = false;
                this.isPlaying = true;
            }

            if (mAppSdk != null) {
                mAppSdk.stop();
                hasPreRoll = false;
            }

            if (this.mVideoContentMetadata != null) {
                loadMetaDataForContent(this.mVideoContentMetadata);
            }
        } catch (Exception e) {
            Log.e("Nielsen error", e.getMessage());
            this.reportNielsenError(e);
        }
    }

    @ReactMethod
    public void setVideoPlayhead(ReadableMap values) {
        try {
            // Livestreams report wall-clock seconds, everything else the watched time
            if (values.getBoolean("isLivestream") && !this.isAdPlaying) {
                // Wall-clock seconds from milliseconds; for example 1234567 ms gives 1234.
                setPlayheadPosition(System.currentTimeMillis() / 1000L);
            } else {
                // TIME_WATCHED is a numeric string: "42.7" becomes 42 after longValue, and 0 is
                // skipped. A non-numeric or missing value, like a missing isLivestream, throws and
                // is reported in the catch.
                Double timeWatched = Double.parseDouble(values.getString("TIME_WATCHED"));
                if (timeWatched != null && timeWatched != 0L) {
                    setPlayheadPosition(timeWatched.longValue());
                }
            }
        } catch (Exception e) {
            Log.e("Nielsen-Error", e.getMessage());
            this.reportNielsenError(e);
        }
    }

    /**
     * Alias of play for callers using this name.
     */
    @ReactMethod
    public void playFromRN(ReadableMap metadata) {
        play(metadata);
    }

    @ReactMethod
    public void trackAdData(ReadableMap ad) {
        try {
            // Ad state is set even when ad is null.
            this.isAdPlaying = true;
            this.isPlaying = false;
            if (ad != null) {
                String adType = ad.getString("adType");

                // Only the first letter is checked: "P…" becomes "preroll" and arms hasPreRoll,
                // "M…" becomes "midroll", and any other type passes through unchanged. An empty
                // adType throws at charAt and ends in the catch, which only prints the stack
                // trace.
                if ((adType != null) && (adType.charAt(0) == 'P')) {
                    adType = "preroll";
                    hasPreRoll = true;
                } else if ((adType != null) && (adType.charAt(0) == 'M')) {
                    adType = "midroll";
                }

                loadMetaDataForAd(adType,
                        ad.hasKey("adID") ? ad.getString("adID") : "",
                        ad.getString("adTitle"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early only when all three inputs are null. Otherwise the same object, tagged with
     * mAppID, is passed first to play and then to loadMetadata.
     */
    public void loadMetaDataForAd(String type, String id, String title) {
        if (id == null && type == null && title == null)
            return;
        try {
            JSONObject adMetaData = new JSONObject();
            adMetaData.put("type", type);
            adMetaData.put("_fw_nielsen_app_id", mAppID);
            adMetaData.put("assetid", id);
            adMetaData.put("title", title);

            if (mAppSdk != null) {
                mAppSdk.play(adMetaData);
                mAppSdk.loadMetadata(adMetaData);
            }
        } catch (Exception e) {
            Log.d("androidlib-nielsen", "JSON exception when calling loadMetaDataForAd " + e.getMessage());
            this.reportNielsenError(e);
        }
    }

    /**
     * Maps the JavaScript metadata keys onto SDK content fields, adds defaults, then calls play
     * and loadMetadata with the result. Any exception, such as a non-string value, aborts the
     * whole call and is reported.
     */
    @ReactMethod
    public void loadMetaDataForContent(ReadableMap metaData) {

        if (this.hasPreRoll) {
            return;
        }

        try {
            JSONObject contentMetaData = new JSONObject();


            // videoID feeds both assetid and, below, segC.
            if (metaData.hasKey("videoID"))
                contentMetaData.put("assetid", metaData.getString("videoID"));

            if (metaData.hasKey("length"))
                contentMetaData.put("length", metaData.getString("length"));

            if (metaData.hasKey("videoID"))
                contentMetaData.put("segC", metaData.getString("videoID"));

            if (metaData.hasKey("program"))
                contentMetaData.put("program", metaData.getString("program"));

            if (metaData.hasKey("title"))
                contentMetaData.put("title", metaData.getString("title"));

            // section_level1 wins over section, but only when section is also present.
            if (metaData.hasKey("section") && metaData.hasKey("section_level1"))
                contentMetaData.put("section", metaData.getString("section_level1"));
            else if (metaData.hasKey("section")) {
                contentMetaData.put("section", metaData.getString("section"));
            }

            if (metaData.hasKey("isfullepisode"))
                contentMetaData.put("isfullepisode", metaData.getString("isfullepisode"));
            contentMetaData.put("hasAds", "1");

            if (metaData.hasKey("adloadtype"))
                contentMetaData.put("adloadtype", metaData.getString("adloadtype"));
            else
                contentMetaData.put("adloadtype", this.ADLOAD_TYPE_DYNAMIC);

            if (metaData.hasKey("type"))
                contentMetaData.put("type", metaData.getString("type"));
            else
                contentMetaData.put("type", this.CONTENT);


            // The AirDate text is converted by formatDate; unparseable text yields an empty
            // string.
            if (metaData.hasKey("AirDate") && metaData.getString("AirDate") != null) {
                contentMetaData.put("airDate", formatDate(metaData.getString("AirDate")));
            }

            if (metaData.hasKey("crossId1")) {
                contentMetaData.put("crossId1", metaData.getString("crossId1"));
            }

            // A non-empty segB also sets segA to an empty string.
            if (metaData.hasKey("segB") && metaData.getString("segB").length() > 0) {
                contentMetaData.put("segB", metaData.getString("segB"));
                contentMetaData.put("segA", "");
            }

            // analyticsData can override segB and section, and fills title only when none was set
            // from top-level keys.
            if (metaData.hasKey("analyticsData")) {
                ReadableMap data = metaData.getMap("analyticsData");



                if (data.hasKey("segB") && data.getString("segB").length() > 0) {
                    contentMetaData.put("segB", data.getString("segB"));
                    contentMetaData.put("segA", "");
                }

                if (data.hasKey("content_type"))
                    contentMetaData.put("section", data.getString("content_type"));

                if (!contentMetaData.has("title") && data.hasKey("video_title"))
                    contentMetaData.put("title", data.getString("video_title"));

                if (this.appSLUG.contains("deportes") && data.hasKey("section")) {
                    contentMetaData.put("program", data.getString("section"));
                }


            } else {
                if (metaData.hasKey("title"))
                    contentMetaData.put("title", metaData.getString("title"));
            }

            // An explicit vcid wins; otherwise the app name decides: "deportes-universal-android"
            // gives c03, "tve-app-android" or "noticias-redesign-app-android" give c02, and
            // anything else keeps c05.
            String vcid = "c05";
            if (metaData.hasKey("vcid") && metaData.getString("vcid") != null) {
                vcid = metaData.getString("vcid");
            } else {
                if (this.mAppName.equals("deportes-universal-android")) {
                    vcid = "c03";
                } else if (this.mAppName.equals("tve-app-android") || this.mAppName.equals("noticias-redesign-app-android")) {
                    vcid = "c02";
                }
            }
            contentMetaData.put("vcid", vcid);

            if (mAppSdk != null) {
                mAppSdk.play(contentMetaData);
                mAppSdk.loadMetadata(contentMetaData);
            }

        } catch (Exception e) {
            Log.e("Nielsen-Error", e.getMessage());
            this.reportNielsenError(e);
        }
    }

    @ReactMethod
    private void stopAndEnd() {
        // Resets the flags only while content is playing, and makes no SDK call.
        if (this.isPlaying) {
            this.isPlaying = false;
            this.isAdPlaying = false;
        }
    }

    /**
     * Static so it can be called without a module instance; the flag is stored even without an SDK
     * so that initialize can replay it.
     */
    public static void appForeground(Context ctxt) {
        if (mAppSdk != null)
            mAppSdk.appInForeground(ctxt);
        isForeground = true;
    }

    public static void appBackground(Context ctxt) {
        if (mAppSdk != null)
            mAppSdk.appInBackground(ctxt);
        isForeground = false;
    }

    //Nielsen Date's Format is "yyyyMMdd HH:mm:ss".
    public String formatDate(String currentData){
        String returnValue = "";
        // Parses text in the Date.toString layout and re-formats it; desiredFormat has no explicit
        // zone, so the output uses the device's default time zone. Parse failures return an empty
        // string and are reported.
        SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
        SimpleDateFormat actualFormat = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US);
        try {
            Date newDate = actualFormat.parse(currentData);
            returnValue = desiredFormat.format(newDate);
        }catch (Exception e) {
            e.printStackTrace();
            this.reportNielsenError(e);
        }

            return returnValue;

    }

    /**
     * Records a non-fatal exception in Crashlytics; the exception is not rethrown.
     */
    private void reportNielsenError(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * The name under which JavaScript finds this module.
     */
    @Override
    public String getName() {
        return "TrackingNielsen";
    }
}
