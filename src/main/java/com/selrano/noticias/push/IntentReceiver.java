/*
 * Handles Urban Airship push broadcasts by switching on the intent's action. Only an opened
 * notification does more than log: it starts SplashScreenActivity.
 */
package com.selrano.noticias.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrano.noticias.activity.SplashScreenActivity;
import com.urbanairship.push.PushManager;

/**
 * Receives the Urban Airship push events (registered in NoticiasAppContext). Opening a notification
 * opens the app; the other events are only logged.
 */
public class IntentReceiver extends BroadcastReceiver {

	private static final String TAG = "IntentReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Log.i(TAG, "Notification opened");
			Intent launch = new Intent(context, SplashScreenActivity.class);
			// A receiver's context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK; setFlags also replaces any flags already set.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			Log.i(TAG, "Push received");
		} else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
			Log.i(TAG, "Registration finished");
		} else {
			Log.i(TAG, "Unhandled action: " + action);
		}
	}
}
