/*
 * Hosts a Custom Tab for an authentication URL passed in its extras and uses its own lifecycle to
 * tell completion from cancellation. extractState reads the start flag and URL from the launch
 * intent or from saved state and builds the tab intent. The first onResume opens the tab, and the
 * next one, on return from the tab, finishes the activity. onDestroy reports a not-authenticated
 * result unless closeCCTOnBackground was set, which the redirect activity does.
 */
package com.adobe.adobepass.accessenabler.api.utils.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.adobe.adobepass.accessenabler.api.profile.UserProfileService;

import java.util.concurrent.atomic.AtomicBoolean;

public class CustomTabManager extends Activity {
    private final String LOG_TAG = CustomTabManager.class.getSimpleName();

    /**
     * Shared with CustomTabGetAuthN, which sets it when a redirect arrives; onDestroy reads it and
     * resets it to false.
     */
    public static AtomicBoolean closeCCTOnBackground = new AtomicBoolean(false);

    static final String KEY_AUTHORIZATION_STARTED = "authStarted";
    static final String KEY_AUTH_REQUEST = "authRequest";
    static final String KEY_CANCEL_INTENT = "cancelIntent";
    static final String KEY_COMPLETE_INTENT = "completeIntent";

    AtomicBoolean authInProgress;

    String mAuthNUrl;
    CustomTabsIntent customTabsIntent;
    CustomTabsIntent.Builder intentBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, " Activity was created");
        if (savedInstanceState == null) { //first launch of the activity
            Intent intent = getIntent();
            extractState(intent.getExtras());
        } else {
            extractState(savedInstanceState);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(LOG_TAG, "onResume");

        // compareAndSet makes the launch a one-time step: the flag is true only on the first
        // resume after a start request, so returning from the tab takes the else branch.
        if (authInProgress.compareAndSet(true, false)) {
            if (mAuthNUrl != null)
                customTabsIntent.launchUrl(this, Uri.parse(mAuthNUrl));
        } else {
            finish(); //complete or cancelled
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //if this is not getting called by Activity lifecycle , then CustomTab was closed by back button.
        if (!closeCCTOnBackground.getAndSet(false)) {
            UserProfileService.getInstance().handleAuthenticationResult(0, "User Not Authenticated Error", null, false);
        }
    }

    private void extractState(Bundle extras) {
        if (extras == null) {
            Log.d(LOG_TAG, "No stored state - unable to handle response");
            finish();
            return;
        }

        authInProgress = new AtomicBoolean(extras.getBoolean(KEY_AUTHORIZATION_STARTED));
        mAuthNUrl = extras.getString(KEY_AUTH_REQUEST);
        Log.d(LOG_TAG, "received URL : " + mAuthNUrl);
        intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.enableUrlBarHiding();
        customTabsIntent = intentBuilder.build();
        // NO_HISTORY keeps the launched tab out of the back stack once it is left, and CLEAR_TOP
        // with SINGLE_TOP reuses an existing instance instead of stacking a new one.
        customTabsIntent.intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.d(LOG_TAG, "URL launched");
    }
}
