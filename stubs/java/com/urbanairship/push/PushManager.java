/*
 * Stand-in for the old Urban Airship push library (com.urbanairship.push), which no package registry serves
 * in this form. PushManager delivers push events as broadcasts, with the ACTION_* actions below, to the
 * app's intent receiver. The stand-in has no push service and no network: it only keeps the notification
 * builder and the intent receiver class it is given (with getters, for code that wants to find them).
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;

public class PushManager {

	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";

	private static final PushManager s_instance = new PushManager();

	private PushNotificationBuilder m_notificationBuilder;
	private Class<? extends BroadcastReceiver> m_intentReceiver;

	public static PushManager shared() {
		return s_instance;
	}

	public static void enablePush() {
		// there is no push service to register with
	}

	public void setNotificationBuilder(PushNotificationBuilder notificationBuilder) {
		m_notificationBuilder = notificationBuilder;
	}

	public PushNotificationBuilder getNotificationBuilder() {
		return m_notificationBuilder;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> intentReceiver) {
		m_intentReceiver = intentReceiver;
	}

	public Class<? extends BroadcastReceiver> getIntentReceiver() {
		return m_intentReceiver;
	}
}
