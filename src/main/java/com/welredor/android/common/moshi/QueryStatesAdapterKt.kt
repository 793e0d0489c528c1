/*
 * Holds a file-private key name, "result", visible only within this file.
 */
package com.welredor.android.common.moshi

private const val SEGMENT_RESULT_KEY = "result"
