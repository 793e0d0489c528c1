/*
 * Tracks an ad's playback for one view: play, pause and completion advance a MediaState under a
 * lock on viewId, and each transition that measures progress reports the furthest position
 * reached, as a fraction of the duration, to the scoped tracker. All events, including clicks and
 * custom ones, go through that one scoped tracker, which is built once at construction with the ad
 * and caller properties merged. Once completion has moved the state to Stopped, later play or
 * pause calls leave the state and the percentage unchanged.
 */
package com.welredor.android

import com.welredor.android.context.ClientContextProvider
import com.welredor.android.event.api.model.ClientInfo
import com.welredor.android.internal.mediatracker.toEventProperties
import io.reactivex.Single

internal class AdTrackerImpl(
    durationMs: Long,
    private val viewId: ViewId,
    clientContextProvider: ClientContextProvider,
    private val adProperties: AdTracker.AdProperties?,
    eventTracker: ContextualEventTracker,
    properties: EventProperties?,
    viewEventName: String?,
    private val clickedEventName: String,
    private val engagementEventName: String,
    completionEventName: String?,
    private val currentTimeFunction: () -> Long,
    scopedTrackerCreator:
        (
            Single<Boolean>,
            String?,
            String?,
            String?,
            ClientInfo,
            ContextualEventTracker,
            Single<Long>,
            ViewId,
            EventProperties?,
            () -> Long,
        ) -> ScopedTracker =
        scopedTrackerDefaultCreator
) : AdTracker {
    /**
     * Only clicks use this value; the scoped tracker gets its own merge of the same two sources.
     */
    private val eventProperties = EventProperties.merge(adProperties?.toEventProperties(), properties)

    /**
     * Starts paused at position 0, so a first play without a position counts from 0.
     */
    private var state: MediaState = MediaState.Running.Paused(0, 0)

    /**
     * A negative duration becomes 0, and a duration of 0 turns percentage reporting off in
     * updatePercentageViewed.
     */
    private var durationMs = durationMs.coerceAtLeast(0)

    private val scopedTracker =
        scopedTrackerCreator(
            Single.just(true),
            viewEventName,
            engagementEventName,
            completionEventName,
            clientContextProvider.clientInfo(),
            eventTracker,
            Single.just(0L),
            viewId,
            EventProperties.merge(adProperties?.toEventProperties(), properties),
            currentTimeFunction
        )

    override fun play(positionMs: Long?) = synchronized(viewId) {
        scopedTracker.resume()
        state = state.resume(positionMs, currentTimeFunction()) { updatePercentageViewed(it) }
    }

    override fun clicked() = track(clickedEventName, eventProperties)

    override fun pause() = synchronized(viewId) {
        scopedTracker.pause()
        state = state.pause(currentTimeFunction()) { updatePercentageViewed(it) }
    }

    override fun completion() = synchronized(viewId) {
        // The state is stopped before the scoped tracker is closed, so the final viewed percentage
        // is reported before close.
        state = state.stop(currentTimeFunction()) { updatePercentageViewed(it) }
        scopedTracker.close()
    }

    override fun trackWithAdProperties(eventName: String) = track(eventName, adProperties?.toEventProperties())

    override fun trackWithAdProperties(eventName: String, customProperties: EventProperties) =
        track(eventName, EventProperties.merge(customProperties, adProperties?.toEventProperties()))

    override fun track(eventName: String) = track(eventName, null)

    override fun track(eventName: String, properties: EventProperties?) = synchronized(viewId) {
        scopedTracker.track(eventName, properties)
    }

    private fun updatePercentageViewed(maxPosition: Long) {
        if (durationMs == 0L) return

        // For a 30000 ms ad, a maximum of 15000 gives 0.5, and 45000 is clamped to 30000, giving
        // 1.0.
        val percentage = maxPosition.coerceIn(0L..durationMs).toFloat() / durationMs

        if (percentage > 1F || percentage < 0) return // This should never happen but ensure percentage sanity

        scopedTracker.updateContentPercentageViewed(percentage)
    }
}
