package com.adobe.adobepass.accessenabler.api;

import android.content.Context;

/**
 * Stand-in for the Adobe Pass Access Enabler SDK's AccessEnabler and its Factory (the SDK is not
 * served here). Only what CustomTabGetAuthN calls; there is no TV-provider service behind it, so
 * completing a logout or fetching a token does nothing.
 */
public class AccessEnabler {

    public void completeLogout() {
    }

    public void getAuthenticationToken() {
    }

    public static class Factory {

        private static AccessEnabler instance;

        public static AccessEnabler getInstance(Context appContext, String softwareStatement, String redirectUrl) {
            if (instance == null) {
                instance = new AccessEnabler();
            }
            return instance;
        }
    }
}
