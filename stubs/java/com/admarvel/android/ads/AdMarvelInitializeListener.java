/*
 * Stand-in for the AdMarvel Android ad SDK (com.admarvel.android.ads), which no package registry serves.
 * AdMarvelInitializeListener is told when an ad network has been initialized. The stand-in initializes
 * nothing, so it never calls it.
 */
package com.admarvel.android.ads;

public interface AdMarvelInitializeListener {
	void onInitialized(SDKAdNetwork adNetwork);
}
