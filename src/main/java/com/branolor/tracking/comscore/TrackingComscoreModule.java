/*
 * React Native bridge module that lets JavaScript drive comScore tracking. `init` registers the
 * publisher and starts `Analytics`; `trackView` and `trackEvent` send one-off view and hidden
 * events. For video, one of the two `startComScoreStreamingTag` methods fills the instance
 * `metaData` label map, and `playVideoContentPart` then hands that map to the single static
 * `StreamingAnalytics` as content metadata. `initPlaybackSession`, `play`, `pause`, `notifySeek`
 * and `stop` move that shared session through its states, with `isVideoRunning` gating the end
 * notification. Most failures are caught, printed and sent to Crashlytics rather than thrown back
 * to JavaScript.
 */
package com.branolor.tracking.comscore;

import android.util.Log;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.comscore.UsagePropertiesAutoUpdateMode;
import com.comscore.streaming.AdvertisementMetadata;
import com.comscore.streaming.AdvertisementType;
import com.comscore.streaming.ContentMetadata;
import com.comscore.streaming.ContentType;
import com.comscore.streaming.StreamingAnalytics;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrackingComscoreModule extends ReactContextBaseJavaModule {
    // static values
    public static final String SELRANO_DIGITAL = "Selrano Digital";
    public static final String SELRANO_FUSION_MEDIA_GROUP = "Selrano & Fusion Media Group";

    public static final String FOREIGN_LANGUAGE = "Foreign Language";

    public static final String C_3 = "c3";
    public static final String C_4 = "c4";
    public static final String C_6 = "c6"; // LONGFORM or LIVESTREAM
    public static final String NS_ST_CI = "ns_st_ci";// Clip Id
    public static final String NS_ST_PU = "ns_st_pu";// Content publisher name NOTICIAS
    public static final String NS_ST_EN = "ns_st_en";
    public static final String NS_ST_SN = "ns_st_sn";
    public static final String NS_ST_TI = "ns_st_ti";// Clip ID for long-form content.
    public static final String NS_ST_EP = "ns_st_ep";// Episode title
    public static final String NS_ST_TDT = "ns_st_tdt"; // Re-run or original broadcast date of the clip's program
    public static final String NS_ST_DDT = "ns_st_ddt"; // First air or FEAT/ non-episodic air date if the content was first published on digital
    public static final String NS_ST_PR = "ns_st_pr";// Program title
    public static final String NS_ST_ST = "ns_st_st";// Network
    public static final String NS_ST_CL = "ns_st_cl";// Content length in milliseconds.
    public static final String NS_ST_IA = "ns_st_ia";// Indicates whether the content contains embedded advertising either as an ad-bumper before the content or as ads inside the content.
    public static final String NS_ST_GE = "ns_st_ge";// Genre type. This metadata field is used to specify the category of the clip played: news
    public static final String NS_ST_CE = "ns_st_ce";// Tracking Type  1 for long form and 0 for clips.
    public static final String NS_ST_AD = "ns_st_ad"; // Advertisement break
    public static final String CLIPLENGHT = "2200000";
    /**
     * True after `initPlaybackSession` or `play`, false after `pause` or `stop`; `stop` sends
     * `notifyEnd` only while it is true, so a pause followed by stop sends no end event.
     */
    private static boolean isVideoRunning = false;
    public static boolean isAdRunning = false;
    public static boolean preventAutomaticPlayback = true;
    /**
     * One streaming tracker per process, shared by every module instance and by the static
     * methods; it is private and assigned only here, so the null checks below always pass in this
     * class.
     */
    private static StreamingAnalytics mStreamingAnalytics = new StreamingAnalytics();
    public static final String ONE = "1";
    public static final String ZERO = "0";
    /**
     * Placeholder written in place of any missing or empty label value, via `getValueOrStarNull`
     * and `getBrandValue`.
     */
    public static final String STARNULL = "*null";
    public static final String LONGFORM = "LONGFORM";
    public static final String LIVESTREAM = "LIVESTREAM";
    // end static values

    private ReactApplicationContext reactContext = null;
    /**
     * Only read and written through `getAppName`/`setAppName`; `init`'s `appName` parameter goes
     * to the SDK configuration and does not set this field.
     */
    private String appName;
    /**
     * Content labels shared between the tag-building methods and `playVideoContentPart`; the
     * live-stream method replaces the map, while `startComScoreStreamingTag` writes into whatever
     * map is already here.
     */
    private HashMap<String, String> metaData = new HashMap<>();
    /**
     * Never reassigned in this class, so `getGenre` yields "News" and `getPublisherName` yields
     * "NOTICIAS".
     */
    private String appSLUG = "noti";
    /**
     * Keeps the C2 value only after `init` got through `Analytics.start`; if any earlier step
     * throws, it stays empty.
     */
    private String publisherId = "";

    public TrackingComscoreModule(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void init(String customerC2, String appKey, String appName) {
        try {
            // start feeding us with data
            HashMap<String, String> labels = new HashMap<String, String>();
            // Persistent labels are attached to every event sent for this publisher client.
            labels.put("cs_ucfr", "1");

            PublisherConfiguration customerConfiguration = new PublisherConfiguration.Builder()
                    .publisherId(customerC2)
                    .persistentLabels(labels)
                    .build();

            // Client and settings are registered before `Analytics.start`, so the SDK starts with
            // this configuration already in place.
            Analytics.getConfiguration().addClient(customerConfiguration);
            Analytics.getConfiguration().setApplicationName(appName);
            Analytics.getConfiguration().setUsagePropertiesAutoUpdateMode(UsagePropertiesAutoUpdateMode.FOREGROUND_AND_BACKGROUND);
            Analytics.start(reactContext);

            publisherId = customerC2;
        } catch (Exception e) {
            // print error
            e.printStackTrace();
            reportComscoreError(e);
        }
    }

    /**
     * Opens a new playback session on the shared tracker and marks video as running, so a later
     * `stop` will send `notifyEnd`.
     */
    @ReactMethod
    public static void initPlaybackSession() {
        if (TrackingComscoreModule.mStreamingAnalytics != null) {
            mStreamingAnalytics.createPlaybackSession();
            isVideoRunning = true;
        }
    }

    @ReactMethod
    public void trackView(String view) {
        try {
            HashMap<String, String> labels = new HashMap<String, String>();
            // The view name travels in the `ns_category` label.
            labels.put("ns_category", view);
            Analytics.notifyViewEvent(labels);
        } catch (Exception e) {
            // print error
            e.printStackTrace();
            reportComscoreError(e);
        }
    }

    @ReactMethod
    public void trackEvent(String action, ReadableMap metadata) {
        try {
            HashMap<String, String> labels = new HashMap<String, String>();
            if (metadata != null) {
                // Every value is stringified with `String.valueOf`; JavaScript numbers arrive as
                // `Double`, so 3 becomes "3.0", and a null value becomes "null".
                for (Map.Entry<String, Object> entry : metadata.toHashMap().entrySet()) {
                    labels.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // Put after the copy loop, so the action overrides any `ns_category` key supplied in
            // the metadata.
            labels.put("ns_category", action);
            Analytics.notifyHiddenEvent(labels);
        } catch (Exception e) {
            // print error
            e.printStackTrace();
            reportComscoreError(e);
        }
    }

    /**
     * Switches the shared tracker to content after an ad, using whatever `metaData` holds at call
     * time; a null `contentType` makes the switch in `getContentType` throw, which is caught and
     * reported.
     */
    @ReactMethod
    public void playVideoContentPart(String contentType) {
        try {
            isAdRunning = false;
            preventAutomaticPlayback = true;
            ContentMetadata myContentMetadata = new ContentMetadata.Builder()
                    .mediaType(getContentType(contentType))
                    .customLabels(metaData)
                    .build();
            mStreamingAnalytics.setMetadata(myContentMetadata);
        } catch (Exception e) {
            // print error
            e.printStackTrace();
            reportComscoreError(e);
        }
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Builds labels for live content from the `analyticsData` and `nielsenData` sub-maps, starting
     * from an empty map. Content length and the long-form flag are fixed at 0, and the
     * embedded-ads flag at 1.
     */
    @ReactMethod
    public void startComScoreStreamingTagLiveStreamStatic(ReadableMap data) {
        try {
            metaData = new HashMap<>();
            ReadableMap analyticsData = data.getMap("analyticsData");
            ReadableMap nielsenData = data.getMap("nielsenData");

            // An absent key gives "". The `nielsenData` assetid is only tried when `videoID`
            // exists but its value is null.
            String TmsId = data.hasKey("videoID") ? data.getString("videoID") : "";

            if (TmsId == null && nielsenData != null) {
                if (nielsenData.hasKey("assetid") && !nielsenData.getString("assetid").isEmpty()) {
                    TmsId = nielsenData.getString("assetid");
                }
            }

            metaData.put(NS_ST_CI, getValueOrStarNull(TmsId));
            // Live content never carries a long-form title id.
            metaData.put(NS_ST_TI, STARNULL);

            if (nielsenData.hasKey("program")) {
                metaData.put(NS_ST_PR, getValueOrStarNull(nielsenData.getString("program")));
            }

            if (analyticsData.hasKey("title")) {
                String episodeTitle = analyticsData.getString("title");
                metaData.put(NS_ST_EP, getValueOrStarNull(episodeTitle));
            }

            metaData.remove(NS_ST_AD);

            String airDate = analyticsData.hasKey("airDate") ? analyticsData.getString("airDate") : "";

            // The digital air date falls back to `content_created_date` when `airDate` is absent
            // or empty. `formatDate` turns a string in the `E MMM dd HH:mm:ss z yyyy` form into
            // `yyyy-MM-dd` and leaves any other text as is.
            if (analyticsData.hasKey("content_created_date") && (airDate == null || airDate.isEmpty())) {
                airDate = analyticsData.getString("content_created_date");
            }

            metaData.put(NS_ST_DDT, getValueOrStarNull(formatDate(airDate)));

            String TVairDate = analyticsData.hasKey("TVairDate") ? analyticsData.getString("TVairDate") : "";
            // Same fallback for the TV air date, so without both date keys `ns_st_ddt` and
            // `ns_st_tdt` carry the same value.
            if (analyticsData.hasKey("content_created_date") && (TVairDate == null || TVairDate.isEmpty())) {
                TVairDate = analyticsData.getString("content_created_date");
            }

            metaData.put(NS_ST_TDT, getValueOrStarNull(formatDate(TVairDate)));

            metaData.put(NS_ST_CL, ZERO);
            metaData.put(NS_ST_PU, getPublisherName(appSLUG));
            metaData.put(NS_ST_CE, ZERO); // 1 for longform and 0 for cliplength
            metaData.put(NS_ST_IA, ONE); // Use 1 to indicate that the content does contain on demand advertising
            metaData.put(C_4, SELRANO_DIGITAL);
            metaData.put(C_3, SELRANO_FUSION_MEDIA_GROUP);
            metaData.put(C_6, STARNULL); // 6 longform or LiveStream
            metaData.put(NS_ST_GE, getGenre());
            // The station label comes from the brand name or the call letters, looked up in
            // `analyticsData` before the top-level keys.
            metaData.put(NS_ST_ST, getBrandValue(data));

            // Episode and season are written only when present, so the fresh map simply lacks them
            // otherwise.
            if (analyticsData.hasKey("episode")) {
                metaData.put(NS_ST_EN, getValueOrStarNull(analyticsData.getString("episode")));
            }

            if (analyticsData.hasKey("season")) {
                metaData.put(NS_ST_SN, getValueOrStarNull(analyticsData.getString("season")));
            }
        } catch (Exception e) {
            Log.e("Comscore Error", e.getMessage());
            // print error
            e.printStackTrace();
            reportComscoreError(e);
        }
    }

    /**
     * Fills labels for on-demand content in place without clearing `metaData`. When `isLongform`
     * is true and `TmsId` is null, `ns_st_ti` keeps whatever an earlier call left there.
     */
    @ReactMethod
    public void startComScoreStreamingTag(ReadableMap data) {
        try {
            metaData.put(NS_ST_CI, data.getString("TmsId"));
            // The program label uses `ProgramName` unless it is null or empty, then falls back to
            // `ParentTitle`, and finally to `*null`.
            String show = data.getString("ProgramName") != null && !data.getString("ProgramName").isEmpty() ?
                          data.getString("ProgramName") : data.getString("ParentTitle");

            metaData.put(NS_ST_PR, getValueOrStarNull(show));
            String shortTitle = data.getString("ShortTitle");
            metaData.put(NS_ST_EP, getValueOrStarNull(shortTitle));

            if (data.hasKey("Duration")) {
                // Duration is in seconds; for example, 12.5 becomes "12.5", then 12500.0, then
                // "12500" milliseconds.
                String clipLength = secondsToMilliseconds(String.valueOf(data.getDouble("Duration")));
                metaData.put(NS_ST_CL, clipLength);
            } else {
                metaData.put(NS_ST_CL, ZERO);
            }

            metaData.put(NS_ST_PU, getPublisherName(appSLUG));

            // A missing `isLongform` key makes `getBoolean` throw; the catch reports it, and
            // labels already written above stay in `metaData`.
            if (data.getBoolean("isLongform")) {
                metaData.put(NS_ST_CE, ONE); // 1 for longform and 0 for cliplength
                String tmsID = data.getString("TmsId");
                if (tmsID != null) {
                    metaData.put(NS_ST_TI, tmsID);
                }
            } else {
                metaData.put(NS_ST_CE, ZERO); // 1 for longform and 0 for cliplength
                metaData.put(NS_ST_TI, STARNULL);
            }

            // On-demand content is labelled as having no embedded ads, unlike the live path's 1.
            metaData.put(NS_ST_IA, ZERO);
            String airDate = data.getString("AirDate");
            metaData.put(NS_ST_DDT, getValueOrStarNull(formatDate(airDate)));
            String TVairDate = data.getString("TVAirDate");
            metaData.put(NS_ST_TDT, getValueOrStarNull(formatDate(TVairDate)));
            metaData.put(C_4, SELRANO_DIGITAL);
            metaData.put(C_6, STARNULL); // 6 longform or LiveStream
            metaData.put(C_3, SELRANO_FUSION_MEDIA_GROUP);
            metaData.put(NS_ST_GE, getGenre());
            metaData.put(NS_ST_ST, getBrandValue(data));
            metaData.put(NS_ST_EN, getValueOrStarNull(data.getString("episode")));
            metaData.put(NS_ST_SN, getValueOrStarNull(data.getString("season")));
        } catch (Exception e) {
            Log.e("Comscore Error", e.getMessage());
            // print error
            reportComscoreError(e);
        }
    }

    // comScore content media types
    private int getContentType(String contentType) {
        // Matching is exact and case-sensitive, so "Clip" or "LIVE" falls to `ContentType.OTHER`.
        switch (contentType) {
            case "short_form":
            case "clip":
                return ContentType.SHORT_FORM_ON_DEMAND;
            case "long_form":
            case "long-form":
                return ContentType.LONG_FORM_ON_DEMAND;
            case "live":
            case "livestream":
                return ContentType.LIVE;
            default:
                return ContentType.OTHER;
        }
    }

    /**
     * Ends the session only while video is marked running, then clears the flag, so repeated calls
     * send a single end event.
     */
    @ReactMethod
    public void stop() {
        try {
            if (TrackingComscoreModule.mStreamingAnalytics != null && isVideoRunning) {
                mStreamingAnalytics.notifyEnd();
                isVideoRunning = false;
                preventAutomaticPlayback = true;
            }
        } catch (Exception e) {
            // print error
            e.printStackTrace();
            reportComscoreError(e);
        }
    }

    /**
     * Static, so it cannot call the instance method `reportComscoreError`; failures here are only
     * printed.
     */
    @ReactMethod
    public static void pause() {
        try {
            if (TrackingComscoreModule.mStreamingAnalytics != null) {
                // Clearing the flag means a `stop` after this pause sends no `notifyEnd` until
                // `play` runs again.
                isVideoRunning = false;
                mStreamingAnalytics.notifyPause();
            }
        } catch (Exception e) {
            // print error
            e.printStackTrace();
        }
    }

    @ReactMethod
    public static void play() {
        try {
            if (TrackingComscoreModule.mStreamingAnalytics != null) {
                isVideoRunning = true;
                mStreamingAnalytics.notifyPlay();
            }
        } catch (Exception e) {
            // print error
            e.printStackTrace();
        }
    }

    /**
     * Only the start of a seek is reported, and `isVideoRunning` is left unchanged.
     */
    @ReactMethod
    public void notifySeek() {
        try {
            if (TrackingComscoreModule.mStreamingAnalytics != null) {
                mStreamingAnalytics.notifySeekStart();
            }
        } catch (Exception e) {
            // print error
            e.printStackTrace();
            reportComscoreError(e);
        }
    }

    /**
     * Builds fresh ad labels on each call rather than using `metaData`. The station, program and
     * publisher labels all get the publisher name. A non-numeric or null `clipLength` throws in
     * `secondsToMilliseconds`, is caught, and no ad metadata is set.
     */
    @ReactMethod
    public void playVideoAdvertisement(ReadableMap adDictionary, String clipLength, String type) {
        try {
            isAdRunning = true;
            preventAutomaticPlayback = true;

            HashMap<String, String> labels = new HashMap<String, String>();
            labels.put(NS_ST_CL, secondsToMilliseconds(clipLength));
            labels.put(NS_ST_ST, getPublisherName(appSLUG));
            labels.put(NS_ST_PR, getPublisherName(appSLUG));
            labels.put(NS_ST_PU, getPublisherName(appSLUG));
            labels.put(C_4, SELRANO_DIGITAL);
            labels.put(C_3, SELRANO_FUSION_MEDIA_GROUP);

            if (adDictionary != null) {
                // Ad title and id are added only when a dictionary is given.
                labels.put(NS_ST_EP, adDictionary.getString("adTitle"));
                labels.put(NS_ST_CI, adDictionary.getString("adID"));
            }

            AdvertisementMetadata myAdvertisementMetadata = new AdvertisementMetadata.Builder()
                    .mediaType(getAdType(type))
                    .customLabels(labels)
                    .build();

            mStreamingAnalytics.setMetadata(myAdvertisementMetadata);
        } catch (Exception e) {
            // print error
            e.printStackTrace();
            reportComscoreError(e);
        }
    }

    private String secondsToMilliseconds(String clipLength) {
        // `intValue` truncates toward zero and saturates at the `int` limits; for example,
        // "30.0005" gives 30000.5 and then "30000".
        Double dvalue = Double.valueOf(clipLength);
        dvalue = 1000.0 * dvalue;
        return Integer.toString(dvalue.intValue());
    }

    private void reportComscoreError(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    // comScore advertisement media types
    private int getAdType(String adType) {
        int value = -1;
        try {

            switch (adType) {
                case "PRE":
                    value = AdvertisementType.ON_DEMAND_PRE_ROLL;
                    break;
                case "MID":
                    value = AdvertisementType.ON_DEMAND_MID_ROLL;
                    break;
                case "POST":
                    value = AdvertisementType.ON_DEMAND_POST_ROLL;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private String getGenre() {
        if (appSLUG.equals("deportes")) {
            return "Sports";
        }
        return "News";
    }

    /**
     * The parameter shadows the field of the same name; every caller passes that field.
     */
    private String getPublisherName(String appSLUG) {
        if (appSLUG.equals("deportes")) {
            return "TUDN";
        } else if (appSLUG.equals("noti")) {
            return "NOTICIAS";
        }

        return "SELRANO";
    }

    private String getValueOrStarNull(String value) {
        return value == null || value.isEmpty() ? STARNULL : value;
    }

    /**
     * A key found in `analyticsData` wins even when its value is empty, in which case the
     * top-level key is not consulted for that field. For example, an empty `brand_station_name`
     * with `brand_station_call_letters` set returns the call letters, and if both are empty the
     * result is `*null`.
     */
    private String getBrandValue(ReadableMap data) {
        ReadableMap analyticsData = data.hasKey("analyticsData") ? data.getMap("analyticsData") : null;
        String brandName = analyticsData != null && analyticsData.hasKey("brand_station_name")
                           ? analyticsData.getString("brand_station_name")
                           : data.hasKey("BrandStationName") ? data.getString("BrandStationName") : "";

        if (brandName != null && !brandName.isEmpty()) {
            return brandName;
        }

        String brandCallLetter = analyticsData != null && analyticsData.hasKey("brand_station_call_letters")
                                 ? analyticsData.getString("brand_station_call_letters")
                                 : data.hasKey("BrandStationCallLetters") ? data.getString("BrandStationCallLetters") : "";

        if (brandCallLetter != null && !brandCallLetter.isEmpty()) {
            return brandCallLetter;
        }

        return STARNULL;
    }

    /**
     * Formatters are created per call because `SimpleDateFormat` instances are not thread-safe.
     * Parsing uses US locale names for days, months and zones.
     */
    public String formatDate(String currentData) {
        SimpleDateFormat expectedDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat longDateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US);

        try {
            Date date = longDateFormat.parse(currentData);
            return expectedDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure, including a null input, unparsed text is returned unchanged and
            // null becomes "", which callers then turn into `*null`.
            return currentData == null || currentData.isEmpty() ? "" : currentData;
        }
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name in `NativeModules`.
        return "TrackingComscore";
    }
}
