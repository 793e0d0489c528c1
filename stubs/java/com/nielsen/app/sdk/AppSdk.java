package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Nielsen App SDK's AppSdk (the SDK is not served here). Only what
 * TrackingNielsenModule calls; every call measures nothing.
 */
public class AppSdk {

    public AppSdk(Context context, JSONObject appSdkConfig, Object listener) {
    }

    public void loadMetadata(JSONObject metadata) {
    }

    public void play(JSONObject channelInfo) {
    }

    public void stop() {
    }

    public void end() {
    }

    public void setPlayheadPosition(long playheadPosition) {
    }

    public String userOptOutURLString() {
        return "";
    }

    public static void appInForeground(Context context) {
    }

    public static void appInBackground(Context context) {
    }
}
