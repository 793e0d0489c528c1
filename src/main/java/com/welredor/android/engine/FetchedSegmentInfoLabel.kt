/*
 * Ignores its input string and always returns the same fixed label.
 */
package com.welredor.android.engine

private object FetchedSegmentInfoLabel : (String) -> String {
    override fun invoke(value: String) = "Fetched segment information"
}
