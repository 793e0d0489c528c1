/*
 * Attaches Welredor targeting to a Google Ad Manager request builder. It sends segments from the
 * current activations, a UTC timestamp, the user and workspace ids, and the view and session ids
 * when they exist. Segments are read once per call and that one list is logged, recorded and
 * written, so all three always match.
 */
@file:JvmName("AdManagerAdRequestUtils")

package com.welredor.android.ads

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.welredor.android.WelredorSdk
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.ApiFunction

private const val WELREDOR_TARGETING_KEY = "welredor"
private const val ACTIVATIONS_KEY = "dfp"
private const val WELREDOR_TIME_KEY = "ptime"
private const val WELREDOR_USER_ID_KEY = "puid"
private const val WELREDOR_WORKSPACE_ID = "prmtvwid"
private const val WELREDOR_VIEW_ID = "prmtvvid"
private const val WELREDOR_SESSION_ID = "prmtvsid"

internal fun getReactionSegments(welredor: WelredorSdk): List<String> =
    welredor.trackApiCall(ApiFunction.ADD_REACTION_SEGMENTS) {
        // Only activations under the "dfp" key are used; if none exist, an empty list is returned
        // so the "welredor" key is still sent.
        welredor.currentActivations[ACTIVATIONS_KEY] ?: listOf()
    }

/**
 * Returns the same builder, so it can be chained further or built later.
 */
internal fun AdManagerAdRequest.Builder.addWelredorTargeting(welredor: WelredorSdk) = apply {
    val segments = getReactionSegments(welredor)
    welredor.logger().logAppendedSegments(segments)
    welredor.recordGamTargeting(segments)
    addCustomTargeting(WELREDOR_TARGETING_KEY, segments)
        .addCustomTargeting(WELREDOR_TIME_KEY, CurrentTimeAdapter.currentTimeAsString())
        .addCustomTargeting(WELREDOR_USER_ID_KEY, welredor.currentUserId())
        .addCustomTargeting(WELREDOR_WORKSPACE_ID, welredor.workspaceId())
        .also { request ->
            welredor.viewId()?.let { request.addCustomTargeting(WELREDOR_VIEW_ID, it) }
            // When the SDK reports null, the view and session keys are left out rather than sent
            // empty.
            welredor.sessionId()?.let { request.addCustomTargeting(WELREDOR_SESSION_ID, it) }
        }
}

internal fun AdManagerAdRequest.Builder.buildWithWelredorTargeting(welredor: WelredorSdk) =
    addWelredorTargeting(welredor).build()

/**
 * Joins segments with commas; an empty list logs a placeholder sentence instead of a blank.
 */
private fun Logger.logAppendedSegments(segments: List<String>) = i {
    "Welredor segments appended to Google Ad request: ${segments.joinToString().ifEmpty { "Segment list is empty" }}"
}
