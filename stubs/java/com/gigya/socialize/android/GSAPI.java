/*
 * Stand-in for the Gigya socialize Android SDK (com.gigya.socialize.android), which no package registry
 * serves. GSAPI is the sign-in / social-network service: login (here with Facebook) and requests such as
 * socialize.publishUserAction. The service is not rebuilt: every login and request succeeds, answered
 * (error code 0) through the listener the caller passes, on the main thread like the service's
 * asynchronous answer. Nothing is sent anywhere.
 */
package com.gigya.socialize.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;

public class GSAPI {

	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public GSAPI(String apiKey, Context context) {
	}

	public void login(GSObject params, GSResponseListener listener, Object context) throws Exception {
		answer("socialize.login", listener, context);
	}

	public void sendRequest(String method, GSObject params, GSResponseListener listener, Object context) {
		answer(method, listener, context);
	}

	public void logout() {
		// nothing to end: the stand-in keeps no session
	}

	private void answer(final String method, final GSResponseListener listener, final Object context) {
		m_handler.post(new Runnable() {
			public void run() {
				listener.onGSResponse(method, new GSResponse(method, 0, "OK"), context);
			}
		});
	}
}
