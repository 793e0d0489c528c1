/*
 * Stand-in for the AdMarvel Android ad SDK (com.admarvel.android.ads), which no package registry serves.
 * SDKAdNetwork names the ad network an answer comes from.
 */
package com.admarvel.android.ads;

public enum SDKAdNetwork {
	ADMARVEL, MEDIALETS
}
