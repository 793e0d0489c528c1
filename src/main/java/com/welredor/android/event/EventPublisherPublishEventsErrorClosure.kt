/*
 * Sorts a failed batch publish into three cases. An HttpException whose code passes isClientError
 * calls setWelredorIdAndTime with each event's id, its own time and "INVALID", and records no
 * metric. An IOException, or an HttpException with another code, leaves the events alone and only
 * records the no-response metric for the batch size. Any other throwable does both.
 */
package com.welredor.android.event

import com.welredor.android.common.isClientError
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.metrics.Metric
import retrofit2.HttpException
import java.io.IOException

internal class EventPublisherPublishEventsErrorClosure(
    private val events: List<EventEntity>,
    private val publisher: EventPublisher
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        when {
            // client errors will never be accepted, so the events are marked invalid
            error is HttpException && error.code().isClientError() -> {
                events.forEach {
                    publisher.dao.setWelredorIdAndTime(
                        it.id,
                        it.time,
                        "INVALID"
                    )
                }
            }
            else -> {
                // anything other than a network or http failure also marks the events invalid
                if (error !is IOException && error !is HttpException) {
                    events.forEach {
                        publisher.dao.setWelredorIdAndTime(
                            it.id,
                            it.time,
                            "INVALID"
                        )
                    }
                }
                publisher.metricTracker.trackMetric(Metric.eventBatchSizeNoResponseTotal(events.size))
            }
        }
    }
}
