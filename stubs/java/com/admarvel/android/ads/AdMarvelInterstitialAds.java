/*
 * Stand-in for the AdMarvel Android ad SDK (com.admarvel.android.ads), which no package registry serves.
 * AdMarvelInterstitialAds requests full-screen (interstitial) ads. The ad service is not rebuilt: every
 * request is answered "no ad" through the listener set with setListener (onRequestInterstitialAd, then
 * onFailedToReceiveInterstitialAd), posted on the main thread like the service's asynchronous answer, so
 * each screen goes on as it does when no ad is available.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdMarvelInterstitialAds {

	public interface AdMarvelInterstitialAdListener {
		void onRequestInterstitialAd();

		void onReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd adMarvelAd);

		void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkAdNetwork, String publisherId, int errorCode,
				Utils.ErrorReason errorReason);

		void onCloseInterstitialAd();

		void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity);

		void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity adMarvelVideoActivity);
	}

	// One listener for all interstitial requests; the last one set gets the answers.
	private static AdMarvelInterstitialAdListener s_listener;

	private final Handler m_handler = new Handler(Looper.getMainLooper());

	/** The four ints are the colours the SDK draws its interstitial with; the stand-in draws nothing. */
	public AdMarvelInterstitialAds(Context context, int colour1, int colour2, int colour3, int colour4) {
	}

	public static void setListener(AdMarvelInterstitialAdListener listener) {
		s_listener = listener;
	}

	public void requestNewInterstitialAd(Context context, Map<String, String> targetParams, String partnerId,
			final String siteId) {
		m_handler.post(new Runnable() {
			public void run() {
				AdMarvelInterstitialAdListener listener = s_listener;
				if (listener != null) {
					listener.onRequestInterstitialAd();
					listener.onFailedToReceiveInterstitialAd(SDKAdNetwork.ADMARVEL, siteId, Utils.NO_AD_ERROR_CODE,
							Utils.ErrorReason.NO_AD_FOUND);
				}
			}
		});
	}

	public void displayInterstitial(Context context, SDKAdNetwork sdkAdNetwork, String publisherId, AdMarvelAd adMarvelAd) {
		// never reached: no ad is ever received
	}
}
