/*
 * Tracks one web-based login or connect flow shown in GSWebViewActivity and turns its outcome into
 * listener callbacks. The constructor registers the request in GSAPI.webViewRequests under its
 * hash-code id, and send starts the activity with only that id as the rid extra. Results come back
 * through onResult to the owning GSAPI. The notify methods call the response listener, then the UI
 * listener, then the API-wide event listener. Each callback runs on the calling thread, because
 * run() is invoked directly. Login, connection and error paths close the activity with canceled
 * set to false, and closing propagates up any chain of parent requests.
 */
package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.gigya.socialize.GSLogger;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSConnectUIListener;
import com.gigya.socialize.android.event.GSLoginUIListener;
import com.gigya.socialize.android.event.GSUIListener;
import com.gigya.socialize.android.event.WebViewListener;

public class WebViewRequest {
	protected WebViewRequestType type;
	protected GSAPI api;
	protected GSUIListener uiListener;
	protected GSResponseListener responseListener;
	protected GSObject params;
	protected Object context;
	public WebViewListener webViewListener;
	protected int id;

	private WebViewRequest parentRequest = null;
	/**
	 * Starts true, so a request closed without a login, connection or error counts as canceled;
	 * those three paths clear it through closeActivity(false).
	 */
	protected boolean canceled = true;
	protected Activity activity = null;
	public GSLogger logger = new GSLogger();

	protected enum WebViewRequestType {
		login, addConnection, showLoginUI, showAddConnectionsUI
	};

	protected WebViewRequest(WebViewRequestType type,
                             GSAPI api,
                             GSObject params,
                             GSUIListener uiListener,
                             GSResponseListener responseListener,
                             Object context) {
		this.type = type;
		this.api = api;
		this.uiListener = uiListener;
		this.responseListener = responseListener;
		this.context = context;
		this.params = params;
		// The object's hash code serves as the registry key, so if two live requests share a hash
		// code, put replaces the earlier entry.
		id = hashCode();

		logger.writeFormat("WebViewRequest:\n\ttype=%s\n\tparams=%s", type, params);
		GSAPI.webViewRequests.put(id, this);
	}

	/**
	 * Finishes the attached activity, if one has been set, and repeats on every ancestor, so a
	 * nested flow closes its parent screens with the same canceled flag.
	 */
	protected void closeActivity(boolean canceled) {
		this.canceled = canceled;
		if (activity != null) {
			activity.finish();
		}
		if (parentRequest != null) {
			parentRequest.closeActivity(canceled);
		}
	}

	protected WebViewRequest getParentRequest() {
		return parentRequest;
	}

	/**
	 * On cancel, the response listener gets a synthetic response with code 200001 and the enum
	 * name as written, e.g. showLoginUI, whereas notifyError lower-cases it.
	 */
	protected void notifyClose() {
		if (uiListener != null) {
			new Thread(new Runnable() {
				public void run() {
					uiListener.onClose(canceled, context);
				}
			}).run();
		}
		if (responseListener != null && canceled) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					responseListener.onGSResponse(type.toString(),
							new GSResponse(type.toString(), params, 200001,
									null), context);
				}
			}).run();
		}
	}

	protected void notifyConnectionAdded(final String provider, final GSResponse response) {
		if (responseListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					responseListener.onGSResponse("addConnection", response,
							context);
				}
			}).run();
		}
		// Requires uiListener to be a GSConnectUIListener; any other listener type makes the cast
		// below throw ClassCastException.
		if (uiListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					((GSConnectUIListener) uiListener)
							.onConnectionAdded(provider, response.getData(),
									context);
				}
			}).run();
		}
		if (api.eventListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					api.eventListener.onConnectionAdded(provider,
							response.getData(), context);
				}
			}).run();
		}
		// Runs only after all listeners have returned, and sets canceled to false so a later
		// notifyClose skips the cancel response.
		closeActivity(false);
	}

	protected void notifyError(final int errorCode, final String errorMessage) {
		logger.writeFormat(
				"Error from web UI. code=%s, message=%s log=%s", errorCode,
				errorMessage, logger.toString());
		if (responseListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Example: type showAddConnectionsUI is reported as showaddconnectionsui, both
					// as the method name and inside the response.
					String type = WebViewRequest.this.type.toString()
							.toLowerCase();
					responseListener.onGSResponse(type, new GSResponse(type,
							params, errorCode, errorMessage, logger), context);
				}
			}).run();
		}
		if (uiListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					uiListener.onError(errorCode, errorMessage,
							logger.toString(), context);
				}
			}).run();
		}
		closeActivity(false);
	}

	protected void notifyLoad() {
		if (uiListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					uiListener.onLoad(context);
				}
			}).run();
		}
	}

	protected void notifyLogin(final String provider, final GSResponse response) {
		if (responseListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					responseListener.onGSResponse("login", response, context);
				}
			}).run();
		}
		// Requires uiListener to be a GSLoginUIListener, otherwise the cast below throws
		// ClassCastException.
		if (uiListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					((GSLoginUIListener) uiListener).onLogin(provider,
							response.getData(), context);
				}
			}).run();
		}
		if (api.eventListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					api.eventListener.onLogin(provider, response.getData(),
							context);
				}
			}).run();
		}
		closeActivity(false);
	}

	protected void notifyPageFinished(final WebView view, final String url) {
		if (webViewListener != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					webViewListener.onPageFinished(view, url);
				}
			}).run();
		}
	}

	protected void onResult(GSObject resultParams) {
		logger.write("WebViewRequest.onResult: %s", resultParams);
		// Passes the request itself so GSAPI can tell which registered flow the returned
		// parameters belong to.
		api.onWebViewResult(this, resultParams);
	}

	protected void send() {
		Intent intent = new Intent(api.context, GSWebViewActivity.class);
		intent.putExtra("rid", id);
		api.context.startActivity(intent);
	}

	protected void setParentRequest(WebViewRequest parentRequest) {
		this.parentRequest = parentRequest;
		// Adopts the parent's logger so both requests write to one log, which notifyError attaches
		// to its error response and passes to onError.
		logger = parentRequest.logger;
	}
}
