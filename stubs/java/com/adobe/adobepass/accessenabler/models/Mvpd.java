package com.adobe.adobepass.accessenabler.models;

/**
 * Stand-in for the Adobe Pass Access Enabler SDK's Mvpd, a TV provider (the SDK is not served
 * here). Only what LoginFragment calls: the provider's id and display name.
 */
public class Mvpd {

    private String id;
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
