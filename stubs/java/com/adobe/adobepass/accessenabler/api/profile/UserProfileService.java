package com.adobe.adobepass.accessenabler.api.profile;

/**
 * Stand-in for the Adobe Pass Access Enabler SDK's UserProfileService (the SDK is not served
 * here). Only what CustomTabManager calls; the authentication result goes nowhere.
 */
public class UserProfileService {

    private static final UserProfileService INSTANCE = new UserProfileService();

    public static UserProfileService getInstance() {
        return INSTANCE;
    }

    public void handleAuthenticationResult(int status, String message, Object data, boolean authenticated) {
    }
}
