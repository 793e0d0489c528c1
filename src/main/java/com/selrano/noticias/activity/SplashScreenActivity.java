package com.selrano.noticias.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.selrano.noticias.NoticiasAppContext;
import com.selrano.noticias.R;
import com.selrano.noticias.service.ListImageService;

import java.util.HashMap;
import java.util.Map;

public class SplashScreenActivity extends GlobalActivity implements
		AdMarvelInterstitialAds.AdMarvelInterstitialAdListener {

	final Handler mHandler = new Handler();
	private static final int welcomeScreenDisplay = 5;
	private static boolean isNetworkException;
	private boolean isInterstitialAdReceived;
	private boolean isHomePageDisplayed;
	private boolean isSplashActivityDestroyed;
	private AdMarvelView adMarvelView;

	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		/**
		 * Runs the Thread for controlling the user interface updates for Splash
		 * Screen
		 * 
		 */
		final Runnable mUpdateResults = new Runnable() {
			public void run() {
				updateResultsInUi();
			}
		};

		/**
		 * Runs the Thread for controlling showing of Interstitial ad and as it
		 * is listener it will also take care of executing the scenario of
		 * successfully receiving ad and failed to receive ad.
		 */
		final Runnable mDisplayInterstitialAd = new Runnable() {

			@Override
			public void run() {
				displayInterstitialAd();

			}
		};

		setContentView(R.layout.splash);
		getApplicationContext().startService(
				new Intent(this, ListImageService.class));
		// get singleton object of displayMetrics to set phone resolution
		DisplayMetrics displayMetrics = NoticiasAppContext
				.getAppDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Map<String, String> targetParams = new HashMap<String, String>();
		targetParams.put("SIZE", "LOGOMEDIUM");
		targetParams.put("CHANNEL", "PORTAL");
		targetParams.put("SUBCHANNEL", "HOMEPAGE");
		targetParams.put("CONTENT", "SPLASH");
		targetParams.put("CLIENT", "ANDROID");
		adMarvelView = (AdMarvelView) this.findViewById(R.id.ad_logo);

		// check if any active internet connection is there.
		if (NoticiasAppContext.checkInternetConnection()) {
			adMarvelView.requestNewAd(targetParams,
					"YOUR_ADMARVEL_PARTNER_ID",
					"YOUR_ADMARVEL_SITE_ID");
		}
		adMarvelView.setFocusable(false);
		adMarvelView.setEnableClickRedirect(false);

		// thread for displaying the welcome screen
		Thread welcomeThread = new Thread() {

			int wait = 0;

			public void run() {
				try {
					mHandler.post(mDisplayInterstitialAd);
					while (wait < welcomeScreenDisplay) {
						sleep(1000);
						wait++;

						if (wait > welcomeScreenDisplay + 1) {
							return;
						}

					}
					return;
				} catch (Exception e) {

					System.out.println("EXc=" + e);
				} finally {
					if (SplashScreenActivity.isNetworkException) {
						isNetworkException = false;
						mHandler.post(mUpdateResults);
					}
					// checked on the main thread, where the ad callbacks set the flags
					mHandler.post(new Runnable() {
						public void run() {
							if (!isSplashActivityDestroyed
									&& !isInterstitialAdReceived) {
								displayHomePageActivity();
							}
						}
					});
				}
			}
		};
		welcomeThread.start();
	}

	/**
	 * @see public void onReceiveInterstitialAd(SDKAdNetwork network, String
	 *      siteName, AdMarvelAd ad)
	 */
	private void displayInterstitialAd() {
		Map<String, String> targetParams = new HashMap<String, String>();
		adMarvelInterstitialAds = new AdMarvelInterstitialAds(this, 0, 7499117,
				0xFF00, 0);
		targetParams.put("CHANNEL", "PORTAL");
		targetParams.put("CONTENT", "PRESTITIAL");
		targetParams.put("SUBCHANNEL", "HOMEPAGE");
		targetParams.put("SIZE", "INT");
		targetParams.put("CLIENT", "ANDROID");
		AdMarvelInterstitialAds.setListener(this);
		adMarvelInterstitialAds.requestNewInterstitialAd(this, targetParams,
				"YOUR_ADMARVEL_PARTNER_ID",
				"YOUR_ADMARVEL_SITE_ID");
	}

	@Override
	public final void onFailedToReceiveInterstitialAd(SDKAdNetwork sdkNetwork,
			String siteName, int errorCode, Utils.ErrorReason errorReason) {
		super.onFailedToReceiveInterstitialAd(sdkNetwork, siteName, errorCode,
				errorReason);
		isInterstitialAdReceived = false;
		Log.e(getClass().getSimpleName(),
				"Failed to receive interstitial ad on splashscreen activity");
	}

	@Override
	public final void onReceiveInterstitialAd(SDKAdNetwork network,
			String siteName, AdMarvelAd ad) {
		isInterstitialAdReceived = true;
		// ensure that if it is send after splash activity is destroyed, it
		// should not be displayed.
		if (!isSplashActivityDestroyed && !isHomePageDisplayed) {
			super.onReceiveInterstitialAd(network, siteName, ad);
		}
	}
	
	@Override
	public void onCloseInterstitialAd() {
		super.onCloseInterstitialAd();
		displayHomePageActivity();
	}
	/**
	 * This method would receive intent and jump to first activity
	 */
	private void displayHomePageActivity() {
		this.isHomePageDisplayed = true;
		Intent intent = new Intent(this, HomepageActivity.class);
		startActivity(intent);
		finish();
	}

	private void updateResultsInUi() {
		showNetworkError(SplashScreenActivity.this,
				getString(R.string.app_network_error));
	}

	/**
	 * Shows error message
	 * 
	 * @param splashScreenActivity
	 * @param errorMessage
	 */
	private void showNetworkError(SplashScreenActivity splashScreenActivity,
			String errorMessage) {
		Toast.makeText(SplashScreenActivity.this, errorMessage,
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		isSplashActivityDestroyed = true;
		super.onDestroy();
	}

	/**
	 * Flags a network error so that the splash screen reports it; the
	 * argument is ignored.
	 */
	public static void setNetworkException(boolean isNetwokException) {
		SplashScreenActivity.isNetworkException = true;
	}
}
