/*
 * Decides once, at construction, which Platform the device is, using the build manufacturer and
 * model, a system feature flag and the current UI mode type.
 */
package com.welredor.android.context

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build

class PlatformProviderImpl(
    val context: Context
) : PlatformProvider {

    override val platform: Platform

    init {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val packageManager = context.packageManager
        // The checks run top to bottom and the first match wins. An Amazon "AFT" model is FIRE_TV
        // even in TV mode, Amazon "KF" models are FIRE, and other devices in TV mode are
        // ANDROID_TV.
        platform = when {
            manufacturer.contains("Amazon") && model.contains("AFT") -> Platform.FIRE_TV
            packageManager.hasSystemFeature("amazon.hardware.fire_tv") -> Platform.FIRE_TV
            manufacturer.contains("Amazon") && model.contains("KF") -> Platform.FIRE
            uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> Platform.ANDROID_TV
            else -> Platform.ANDROID
        }
    }
}
