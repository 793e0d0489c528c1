/*
 * Stand-in for the old Urban Airship push library (com.urbanairship), which no package registry serves in
 * this form. Logger.logLevel is the library's log level (an android.util.Log priority); the stand-in logs
 * nothing.
 */
package com.urbanairship;

public class Logger {

	public static int logLevel;
}
