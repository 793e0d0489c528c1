/*
 * Receives the redirect back from the browser tab after login or logout, passes the result to the
 * shared AccessEnabler and closes itself at once. It sets CustomTabManager.closeCCTOnBackground
 * first, so the tab host's onDestroy treats the tab closing as expected rather than as a user
 * cancel.
 */
package com.adobe.adobepass.accessenabler.api.utils.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;

public class CustomTabGetAuthN extends Activity {
    private final String LOG_TAG = CustomTabGetAuthN.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before finish so the flag is already set when CustomTabManager is destroyed;
        // its onDestroy reads and clears it.
        CustomTabManager.closeCCTOnBackground.set(true);
        Application application = getApplication();
        AccessEnabler accessEnabler = AccessEnabler.Factory.getInstance(application, null, null);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String data = null;
        if (intent.getData() != null) {
            data = intent.getData().toString();
        }
        Log.d(LOG_TAG, "Action: " + action);
        Log.d(LOG_TAG, "Type: " + type);
        Log.d(LOG_TAG, "Data: " + data);
        // With no URI or no instance, neither call is made and the activity still finishes below.
        // Logout is tested first, so a URI that starts with adobepass and ends with logout counts
        // as logout.
        if (accessEnabler != null && data != null) {
            if (data.endsWith("logout")) {
                Log.d(LOG_TAG, "Logout was called");
                accessEnabler.completeLogout();
                // Authentication was called, check if user is authenticated
            } else if (data.startsWith("adobepass")) {
                Log.d(LOG_TAG, "Authentication was called");
                accessEnabler.getAuthenticationToken();
            }
        }
        finish();
    }
}
