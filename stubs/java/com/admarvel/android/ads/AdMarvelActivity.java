/*
 * Stand-in for the AdMarvel Android ad SDK (com.admarvel.android.ads), which no package registry serves.
 * AdMarvelActivity is the screen the SDK shows an interstitial ad in (declared in the app's manifest).
 * The stand-in shows no ads, so it never starts this screen; it is a plain, empty Activity.
 */
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
