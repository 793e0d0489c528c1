/*
 * Gives subclasses a shared interstitial-ad listener and the state it needs. A subclass requests
 * an ad with itself as listener and must set adMarvelInterstitialAds first, because
 * onReceiveInterstitialAd stores the network, key and ad and displays the ad through that field.
 * Ad activities that the library launches are recorded so they can be finished later. Closing the
 * ad starts any pending intent, finishes those activities and clears the stored ad, which lets a
 * new request go out. A failed request only starts the pending intent.
 */
package com.selrano.noticias.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;

import java.util.Map;

/**  Base activity that handles the AdMarvel interstitial ad callbacks.

*/
public abstract class GlobalActivity extends Activity implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener
{

	protected Map<String, String>		 trackingParams;
	protected SDKAdNetwork			     adNetwork;
	protected String				     key;
	protected AdMarvelAd			     adMarvelAd;
	protected AdMarvelInterstitialAds	 adMarvelInterstitialAds;
	protected AdMarvelActivity			 adMarvelActivity;
	protected AdMarvelVideoActivity		 adMarvelVideoActivity;
	/**
	 * Intent to start once the ad closes or fails; it is cleared after starting, so it runs once.
	 */
	protected Intent				   	 pendingIntent;

	public final void onRequestInterstitialAd() {
	}

	public final void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity) {
		// Keeps the recorded activity unless it is missing or already finishing.
		if (adMarvelVideoActivity == null || adMarvelVideoActivity.isFinishing()) {
			adMarvelVideoActivity = activity;
		}
	}

	public final void onAdmarvelActivityLaunched(AdMarvelActivity activity) {
		if (adMarvelActivity == null || adMarvelActivity.isFinishing()) {
			adMarvelActivity = activity;
		}
	}

	public void onCloseInterstitialAd()
	{
		if (pendingIntent != null) {
			startActivity(pendingIntent);
			pendingIntent = null;
		}
		if (adMarvelActivity != null && !adMarvelActivity.isFinishing()) {
			adMarvelActivity.finish();
		}
		if (adMarvelVideoActivity != null && !adMarvelVideoActivity.isFinishing()) {
			adMarvelVideoActivity.finish();
		}
		adNetwork = null;
		key = null;
		adMarvelAd = null;
	}

	public void onFailedToReceiveInterstitialAd(SDKAdNetwork adNetwork, String key, int error, Utils.ErrorReason errorReason)
	{
		if (pendingIntent != null) {
			startActivity(pendingIntent);
			pendingIntent = null;
		}
	}

	public void onReceiveInterstitialAd(SDKAdNetwork adNetwork, String key, AdMarvelAd adMarvelAd)
	{
		this.adNetwork = adNetwork;
		this.key = key;
		this.adMarvelAd = adMarvelAd;
		Log.e("GlobalActivity", "onReceiveInterstitialAd");
		// Depends on adMarvelInterstitialAds having been set by the subclass before the request.
		adMarvelInterstitialAds.displayInterstitial(this, adNetwork, key, this.adMarvelAd);
	}

}
