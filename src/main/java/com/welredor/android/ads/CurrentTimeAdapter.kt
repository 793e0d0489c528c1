/*
 * Formats the current moment as a UTC timestamp with millisecond precision and a literal Z suffix.
 * Each thread gets its own formatter, so callers on different threads never share one.
 */
package com.welredor.android.ads

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object CurrentTimeAdapter {

    // SimpleDateFormat is not thread safe, so each thread gets its own instance
    private val formatter: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return createFormatter()
        }
    }

    private fun createFormatter(): SimpleDateFormat {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // Without this, the device's zone would be used while the output still ends in Z.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat
    }

    private fun getFormatter(): SimpleDateFormat {
        val fmt = formatter.get()
        // Guards against get returning null by creating and storing a fresh formatter.
        if (fmt == null) {
            formatter.set(createFormatter())
            return formatter.get()!!
        }
        return fmt
    }

    fun currentTimeAsString(): String {
        return getFormatter().format(Date())
    }
}
