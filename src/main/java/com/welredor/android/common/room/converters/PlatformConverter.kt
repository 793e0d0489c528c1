/*
 * Maps Platform to its nameString for storage and back through Platform.fromString.
 */
package com.welredor.android.common.room.converters

import com.welredor.android.context.Platform

internal object PlatformConverter {
    fun fromPlatform(platform: Platform): String {
        return platform.nameString
    }

    fun toPlatform(platform: String): Platform {
        return Platform.fromString(platform)
    }
}
