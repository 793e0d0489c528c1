/*
 * Stand-in for the Gigya socialize SDK (com.gigya.socialize), which no package registry serves.
 * GSResponseListener gets the answer to a request; context is the object the caller passed with it.
 */
package com.gigya.socialize;

public interface GSResponseListener {
	void onGSResponse(String method, GSResponse response, Object context);
}
