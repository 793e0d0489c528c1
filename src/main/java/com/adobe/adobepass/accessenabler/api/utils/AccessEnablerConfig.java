package com.adobe.adobepass.accessenabler.api.utils;

/**
 * The AccessEnablerConfig provides generic configuration settings for the Adobe Access Enabler
 *
 */

public class AccessEnablerConfig {

    // API version
    public static final String API_VERSION = "1.0";

    // Client Version
    public static final String CLIENT_VERSION = "3.6.0";

}
