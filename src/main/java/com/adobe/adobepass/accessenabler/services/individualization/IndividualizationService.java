/*
 * Builds the user agent, the device identifier and an encoded device description for outgoing
 * requests, and keeps them in static state. setupDevice must run first, once AccessEnabler's
 * context and storage manager are available. It picks a Fire TV or an Android path, sets
 * USER_AGENT and _deviceId, then stores the encoded description in the global options under
 * device_info. getInstance returns a lazily created singleton whose getDeviceId reads the same
 * static id.
 */
package com.adobe.adobepass.accessenabler.services.individualization;

import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerContext;
import com.adobe.adobepass.accessenabler.api.utils.AccessEnablerConfig;
import com.adobe.adobepass.accessenabler.api.utils.amazon.DeviceDataAFTV;
import com.adobe.adobepass.accessenabler.services.network.HttpUserAgent;
import com.adobe.adobepass.accessenabler.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IndividualizationService class sets up the device identifier, the user agent and the
 * encoded device information used for resource requests.
 *
 */

public class IndividualizationService {

    private static final String LOG_TAG = IndividualizationService.class.getName();
    public static String USER_AGENT;
    /**
     * Static, so every instance and the Fire TV callback share one value; a later write by the
     * callback changes what getDeviceId returns.
     */
    private static String _deviceId;
    private static IndividualizationService instance;

    /*
     -----------------------------------------------------------------------------
     Public Static Methods
     -----------------------------------------------------------------------------
    */

    public static synchronized IndividualizationService getInstance() {
        if (instance == null) {
            instance = new IndividualizationService();
        }

        return instance;
    }

    /*
     -----------------------------------------------------------------------------
     Public Methods
     -----------------------------------------------------------------------------
    */

    public static void setupDevice() {
        USER_AGENT = new HttpUserAgent(AccessEnabler.getContext()).getDefaultUserAgent();

        if (AccessEnablerContext.isAmazonSSOCompanionAppAvailable) {
            Log.d(LOG_TAG, "Running on a Fire TV device!");
            USER_AGENT += " AdobePassNativeFireTV/" + AccessEnablerConfig.CLIENT_VERSION;

            DeviceDataAFTV.DeviceDataCallback dataCallback = new DeviceDataAFTV.DeviceDataCallback() {
                @Override
                public void updateDeviceID(String deviceID) {
                    // Overwrites the id whenever DeviceDataAFTV invokes the callback, which may
                    // happen after the assignment below has run.
                    _deviceId = deviceID;
                }
            };

            _deviceId = DeviceDataAFTV.getInstance().getDeviceID(dataCallback);
        } else {
            Log.d(LOG_TAG, "Running on an Android device!");
            USER_AGENT += " AdobePassNativeClient/" + AccessEnablerConfig.CLIENT_VERSION;

            //Read from storage.
            AccessEnablerContext.getAccessEnablerStorageManager().readFromStorage();
            // readFromStorage runs first so this sees the persisted id, which keeps the same id
            // across launches.
            _deviceId = AccessEnablerContext.getAccessEnablerStorageManager().getDeviceId();

            // No stored device id: derive it from the Android id
            if (_deviceId == null) {
                // The id is the SHA-256 hash of ANDROID_ID, not the raw value, and it is saved at
                // once so later setups reuse it.
                _deviceId = Utils.hash(Settings.Secure.getString(AccessEnabler.getContext().getContentResolver(), Settings.Secure.ANDROID_ID), "sha-256");
                AccessEnablerContext.getAccessEnablerStorageManager().setDeviceId(_deviceId);
            }

            // Reached when hashing yields null. setDeviceId above has already run with that null,
            // so the fallback is not persisted and the next setup tries to derive the id again.
            if (_deviceId == null) {
                _deviceId = "default_deviceId";
            }
        }

        // configure global options
        AccessEnablerContext.getGlobalOptions().put("device_info", encodeDeviceInformation());
    }

    public String getDeviceId() {
        return _deviceId;
    }

    private static String encodeDeviceInformation() {
        JSONObject deviceInformation = new JSONObject();

        try {
            deviceInformation.put("model", Build.MODEL);
            deviceInformation.put("vendor", Build.BRAND);
            deviceInformation.put("version", Build.DEVICE);
            deviceInformation.put("manufacturer", Build.MANUFACTURER);
            deviceInformation.put("osName", "Android");
            deviceInformation.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException exception) {
            Log.e(LOG_TAG, exception.getMessage());
        }

        // The JSON text is Base64-encoded with NO_WRAP so no line breaks appear, then URL-encoded
        // because Base64 output can contain plus, slash and equals characters. A six-key object
        // thus becomes one unbroken token that can be placed in a query parameter.
        return URLEncoder.encode(Base64.encodeToString(deviceInformation.toString().getBytes(), Base64.NO_WRAP));
    }
}
