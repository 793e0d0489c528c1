/*
 * Stand-in for the AdMarvel Android ad SDK (com.admarvel.android.ads), which no package registry serves.
 * AdMarvelVideoActivity is the screen the SDK plays a video ad in (declared in the app's manifest).
 * The stand-in shows no ads, so it never starts this screen; it is a plain, empty Activity.
 */
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelVideoActivity extends Activity {
}
