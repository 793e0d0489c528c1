/*
 * Stand-in for the old Urban Airship push library (com.urbanairship.push), which no package registry serves
 * in this form. A PushNotificationBuilder is what PushManager uses to build the status-bar notification for
 * a push message. The stand-in receives no pushes, so it builds nothing.
 */
package com.urbanairship.push;

public interface PushNotificationBuilder {
}
