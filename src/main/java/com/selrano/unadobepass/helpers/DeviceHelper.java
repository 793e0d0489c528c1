package com.selrano.unadobepass.helpers;

import android.content.Context;
import android.os.Build;

public class DeviceHelper {

    /**
     * One line per fact, for the body of a support email.
     */
    public static String getGeneralDeviceInformation(Context context) {
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n Android: " + Build.VERSION.RELEASE;
    }
}
