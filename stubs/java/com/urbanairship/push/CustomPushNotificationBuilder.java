/*
 * Stand-in for the old Urban Airship push library (com.urbanairship.push), which no package registry serves
 * in this form. CustomPushNotificationBuilder builds a push notification from the app's own layout; the
 * fields are resource ids (status-bar icon, layout, and the icon, subject and message views in it). The
 * stand-in receives no pushes, so it only holds them.
 */
package com.urbanairship.push;

public class CustomPushNotificationBuilder implements PushNotificationBuilder {

	public int statusBarIconDrawableId;
	public int layout;
	public int layoutIconDrawableId;
	public int layoutIconId;
	public int layoutSubjectId;
	public int layoutMessageId;
}
