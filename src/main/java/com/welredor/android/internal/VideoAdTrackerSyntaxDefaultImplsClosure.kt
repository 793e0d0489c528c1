/*
 * Builds a video ad tracker on demand. When invoked, it stamps the custom properties with the
 * current local time, assigns a fresh random view id, and records that id with the page title, URL
 * and referrer in the client context recorder. It then returns an AdTracker that wraps an
 * AdTrackerImpl; building that delegate immediately logs a video ad view and reports activity.
 * Each public method of the returned tracker is passed to the metric tracker under its own
 * ApiFunction, and both trackWithAdProperties overloads also go through the syntax queue before
 * logging and forwarding to the delegate.
 */
package com.welredor.android.internal

import com.welredor.android.AdTracker
import com.welredor.android.AdTrackerImpl
import com.welredor.android.EventProperties
import com.welredor.android.MediaTracker
import com.welredor.android.ViewId
import com.welredor.android.internal.mediatracker.toEventProperties
import com.welredor.android.metrics.ApiFunction
import java.util.UUID
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Implements Function0 so it can be handed over wherever a lambda producing an AdTracker is
 * expected; all inputs are captured at construction and read only when invoked.
 */
internal class VideoAdTrackerSyntaxDefaultImplsClosure(val customEventProperties: EventProperties?, val syntax: VideoAdTrackerSyntax, val pageProperties: MediaTracker.PageProperties?, val durationMs: Long, val adProperties: AdTracker.AdProperties?) : Function0<AdTracker> {
    override fun invoke(): AdTracker {
        // The ad event properties carry the local time on top of the custom properties
        val builder: EventProperties.Builder = customEventProperties?.toBuilder() ?: EventProperties.Builder()
        // The timestamp is taken once, at invocation, and the resulting properties are handed to
        // the delegate for the tracker's whole life.
        val adEventProperties: EventProperties = builder.with("local_time", ZonedDateTime.now(ZoneId.systemDefault()).format(EventProperties.LOCAL_TIME_DATE_FORMATTER)).build()

        // A new random UUID is generated on every invocation, so two trackers built from the same
        // closure never share a view id.
        val viewId = ViewId(UUID.randomUUID().toString())
        syntax.clientContextRecorder.setViewId(viewId)
        // With no page properties, title, URL and referrer are each set to null.
        syntax.clientContextRecorder.setTitle(pageProperties?.title)
        syntax.clientContextRecorder.setUrl(pageProperties?.url)
        syntax.clientContextRecorder.setReferrer(pageProperties?.referrer)

        return object : AdTracker {
            // The delegate is built when the anonymous object is initialised, so the view event
            // below is logged as soon as invoke returns the tracker, before any play or click.
            val delegate = AdTrackerImpl(
              durationMs = durationMs,
              viewId = viewId,
              clientContextProvider = syntax.clientContextProvider,
              adProperties = adProperties,
              tracker = syntax.eventTrackerSyntax.contextualEventTracker(),
              adEventProperties = adEventProperties,
              viewEventName = VIDEO_AD_VIEW,
              clickEventName = VIDEO_AD_CLICKED,
              engagementEventName = VIDEO_AD_ENGAGEMENT,
              completionEventName = VIDEO_AD_COMPLETION,
              clock = { System.currentTimeMillis() }
            ).also {
                // The logged properties merge the ad properties with the raw custom properties,
                // not with adEventProperties, so this log entry carries no local_time.
                logVideoAdEventAndTrackActivity(viewId, VIDEO_AD_VIEW, EventProperties.Companion.merge(adProperties?.toEventProperties(), customEventProperties))
            }

            override fun play(positionMs: Long?) {
                // positionMs is forwarded unchanged, including when it is null.
                syntax.metricTracker.trackApiCall(ApiFunction.PLAY_AD_TRACKER, VideoAdTrackerSyntaxDefaultImplsPlayClosure1x1x1(syntax, this, positionMs, viewId))
            }

            override fun clicked() {
                syntax.metricTracker.trackApiCall(ApiFunction.CLICKED_AD_TRACKER, VideoAdTrackerSyntaxDefaultImplsClickedClosure1x1x1(syntax, this, viewId, adProperties, customEventProperties))
            }

            override fun pause() {
                syntax.metricTracker.trackApiCall(ApiFunction.PAUSE_AD_TRACKER, VideoAdTrackerSyntaxDefaultImplsPauseClosure1x1x1(syntax, this, viewId))
            }

            override fun completion() {
                syntax.metricTracker.trackApiCall(ApiFunction.COMPLETION_AD_TRACKER, VideoAdTrackerSyntaxDefaultImplsCompletionClosure1x1x1(syntax, this, viewId))
            }

            override fun trackWithAdProperties(eventName: String) {
                syntax.metricTracker.trackApiCall(ApiFunction.TRACK_EVENT_AD_PROPERTIES_AD_TRACKER) {
                    // Logging happens before the delegate call, so the activity is reported even
                    // if the delegate then throws.
                    syntax.queueFunction {
                        logVideoAdEventAndTrackActivity(viewId, eventName, adProperties?.toEventProperties())
                        delegate.trackWithAdProperties(eventName)
                    }
                }
            }

            override fun trackWithAdProperties(eventName: String, customProperties: EventProperties) {
                syntax.metricTracker.trackApiCall(ApiFunction.TRACK_EVENT_AD_PROPERTIES_AD_TRACKER) {
                    syntax.queueFunction {
                        // The log sees the merged properties, while the delegate receives only
                        // customProperties.
                        logVideoAdEventAndTrackActivity(viewId, eventName, EventProperties.Companion.merge(adProperties?.toEventProperties(), customProperties))
                        delegate.trackWithAdProperties(eventName, customProperties)
                    }
                }
            }

            override fun track(eventName: String) {
                syntax.metricTracker.trackApiCall(ApiFunction.TRACK_EVENT_AD_TRACKER, VideoAdTrackerSyntaxDefaultImplsTrackClosure1x1x1(syntax, this, viewId, eventName))
            }

            override fun track(eventName: String, properties: EventProperties?) {
                syntax.metricTracker.trackApiCall(ApiFunction.TRACK_EVENT_AD_TRACKER, VideoAdTrackerSyntaxDefaultImplsTrackClosure1x1x2(syntax, this, viewId, eventName, properties))
            }

            // Takes the view id as a parameter, which hides the outer one; every caller here
            // passes that same outer id.
            fun logVideoAdEventAndTrackActivity(viewId: ViewId, eventName: String, properties: EventProperties?) {
                syntax.logger.i(loggableFunction = VideoAdTrackerSyntaxDefaultImplsLogVideoAdEventAndTrackActivityClosure1x1x1(viewId, eventName, properties))
                syntax.trackActivity()
            }
        }
    }
}
