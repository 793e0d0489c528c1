/*
 * Stand-in for the AdMarvel Android ad SDK (com.admarvel.android.ads), which no package registry serves.
 * AdMarvelView is the SDK's banner ad view, placed in the app's layouts. The ad service is not rebuilt:
 * the view stays empty and every request is answered "no ad" through the listener (onRequestAd, then
 * onFailedToReceiveAd), posted on the main thread like the service's asynchronous answer.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Map;

public class AdMarvelView extends LinearLayout {

	public interface AdMarvelViewListener {
		void onReceiveAd(AdMarvelView adMarvelView);

		void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, Utils.ErrorReason errorReason);

		void onClickAd(AdMarvelView adMarvelView, String url);

		void onRequestAd(AdMarvelView adMarvelView);

		void onExpand();

		void onClose();
	}

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private AdMarvelViewListener m_listener;

	public AdMarvelView(Context context) {
		super(context);
	}

	public AdMarvelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(AdMarvelViewListener listener) {
		m_listener = listener;
	}

	public void setEnableClickRedirect(boolean enableClickRedirect) {
		// no ad is shown, so there is no click to redirect
	}

	public void setDisableAnimation(boolean disableAnimation) {
		// no ad is shown, so there is nothing to animate
	}

	/**
	 * Answers "no ad". The answer is posted, so a listener set right after this call (as several screens
	 * do) still gets it.
	 */
	public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId) {
		m_handler.post(new Runnable() {
			public void run() {
				AdMarvelViewListener listener = m_listener;
				if (listener != null) {
					listener.onRequestAd(AdMarvelView.this);
					listener.onFailedToReceiveAd(AdMarvelView.this, Utils.NO_AD_ERROR_CODE, Utils.ErrorReason.NO_AD_FOUND);
				}
			}
		});
	}

	public static void uninitialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
		// nothing was initialized
	}
}
