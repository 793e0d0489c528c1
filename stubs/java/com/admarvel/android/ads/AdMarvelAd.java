/*
 * Stand-in for the AdMarvel Android ad SDK (com.admarvel.android.ads), which no package registry serves.
 * AdMarvelAd is the received interstitial ad, handed back to AdMarvelInterstitialAds.displayInterstitial.
 * The stand-in never receives an ad, so no instance is made.
 */
package com.admarvel.android.ads;

public class AdMarvelAd {
}
