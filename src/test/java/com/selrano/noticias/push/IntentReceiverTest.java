/*
 * Checks how the app's push receiver reacts to two push broadcasts. deliver() sends an explicit
 * broadcast to the receiver class registered with PushManager. It then idles the main looper so
 * the receiver has run before the assertions look at started activities.
 */
package com.selrano.noticias.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.urbanairship.push.PushManager;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers a push event as the push library does: to the receiver class the app handed to PushManager. */
	private void deliver(String action) {
		app.sendBroadcast(new Intent(action).setClass(app, PushManager.shared().getIntentReceiver()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openingANotificationOpensTheAppAndAPushAloneDoesNot() {
		deliver(PushManager.ACTION_PUSH_RECEIVED);
		assertNull(shadowOf(app).getNextStartedActivity());

		deliver(PushManager.ACTION_NOTIFICATION_OPENED);
		Intent opened = shadowOf(app).getNextStartedActivity();
		// Opening a notification must start the app's launcher activity. FLAG_ACTIVITY_NEW_TASK is
		// needed because the start comes from a receiver, not from an activity.
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
