/*
 * Publishes stored, unpublished events to the event API in batches, driven by the database's
 * running count of unpublished events. publishEvents pairs each count with the latest
 * configuration, debounces it, then loads unpublished events, drops those already in flight and
 * hands the batch on together with the shared set of in-flight ids. processEventResponse writes
 * each event's result back to the database, and mapToTrackEventBodies turns stored rows into
 * request bodies.
 */
package com.welredor.android.event

import arrow.core.Either
import com.welredor.android.common.isClientError
import com.welredor.android.common.isOk
import com.welredor.android.config.ConfigProvider
import com.welredor.android.debug.DebugActionRecorder
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventBody
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.rxkotlin.withLatestFrom
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.TimeUnit

internal class EventPublisher(
    internal val api: EventApi,
    internal val dao: EventDao,
    internal val networkErrorHandler: NetworkErrorHandler,
    internal val metricTracker: MetricTracker,
    internal val logger: Logger,
    private val configProvider: ConfigProvider,
    internal val debugActionRecorder: DebugActionRecorder,
    internal val scope: CoroutineScope
) {

    internal fun publishEvents(): Completable {
        // ids of events currently being sent, so they are not picked up a second time
        val sendingEventIds: MutableSet<Long> = mutableSetOf()

        val eventCount = dao.countUnpublishedEvents()
        val configuration = configProvider.configuration.toFlowable(BackpressureStrategy.LATEST)
        // Counts that arrive before the configuration has emitted once are dropped, and a repeated
        // identical count and config pair is skipped.
        return eventCount.withLatestFrom(configuration)
            .distinctUntilChanged()
            .debounce { (size, config) ->
                if (size >= config.eventsBatchSizeLimit) Flowable.timer(0L, TimeUnit.SECONDS)
                else {
                    // A count under the batch limit waits the configured seconds, and each new
                    // count restarts the wait; at or over the limit, for example 50 with a limit
                    // of 50, it passes with no delay.
                    Flowable.timer(
                        config.eventDebounceInSeconds,
                        TimeUnit.SECONDS
                    )
                }
            }
            .filter { (size) ->
                size > 0
            }
            .flatMapCompletable { (_, config) ->
                dao.unpublishedEvents()
                    .map { events ->
                        synchronized(sendingEventIds) {
                            // The lock keeps concurrent loads from handing the same event to two
                            // sends; every loaded id is recorded, including ones already present.
                            events.filterNot { it.id in sendingEventIds }
                                .also {
                                    sendingEventIds += events.map { it.id }
                                }
                        }
                    }
                    .map { events -> Pair(events, config) }
                    .flatMapCompletable(EventPublisherPublishEventsClosure3x3(this, sendingEventIds))
            }
    }

    internal fun processEventResponse(event: EventEntity, eventResult: TrackBatchEventResponse) {
        when (val body = eventResult.body) {
            is Either.Right -> {
                val successResponseBody = body.b
                val updatedTime = successResponseBody.time
                // A success body still yields "INVALID" for a client-error code, or "UNPUBLISHED"
                // for any code that is neither ok nor a client error.
                val id = when {
                    eventResult.code.isOk() -> successResponseBody.id
                    eventResult.code.isClientError() -> "INVALID"
                    else -> "UNPUBLISHED"
                }
                dao.setWelredorIdAndTime(event.id, updatedTime, id)
            }
            is Either.Left -> {
                val errorResponse = body.a
                logger.i {
                    "Error publishing event with name \"${event.name}\":\n${errorResponse.toPrintableString()}"
                }
                // With no success body, the event keeps its stored time and is marked "INVALID".
                dao.setWelredorIdAndTime(event.id, event.time, "INVALID")
            }
        }
    }

    /**
     * Throws IllegalStateException if any event lacks a userId or sessionId. Experiments keep only
     * the segments that parse as integers, so ["12", "beta"] becomes [12].
     */
    internal fun List<EventEntity>.mapToTrackEventBodies(): List<TrackEventBody> {
        return map { event ->
            TrackEventBody(
                user_id = event.userId ?: throw IllegalStateException("userId is null"),
                event = event.name,
                properties = event.properties,
                time = event.time,
                session_id = event.sessionId
                    ?: throw IllegalStateException("sessionId is null"),
                view_id = event.visitId,
                segments = event.segments,
                experiments = event.segments.mapNotNull { it.toIntOrNull() }
            )
        }
    }
}
