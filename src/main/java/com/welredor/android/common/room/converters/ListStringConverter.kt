/*
 * Stores a string list as one comma-joined string and splits it back.
 */
package com.welredor.android.common.room.converters

import kotlin.jvm.JvmStatic

internal object ListStringConverter {
    @JvmStatic
    fun fromList(value: List<String>): String = value.joinToString(",")

    /**
     * An empty string maps to an empty list, so an empty list round-trips.
     */
    @JvmStatic
    fun toList(value: String): List<String> = when (value) {
        "" -> emptyList()
        else -> value.split(',')
    }
}
