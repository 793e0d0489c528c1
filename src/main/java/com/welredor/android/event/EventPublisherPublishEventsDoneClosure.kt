/*
 * Called with a batch's results or error, both ignored. It removes the batch's ids from the shared
 * set of ids being sent, locking on that set, then records the batch size as a metric.
 */
package com.welredor.android.event

import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.metrics.Metric

internal class EventPublisherPublishEventsDoneClosure(
    private val sendingEventIds: MutableSet<Long>,
    private val publisher: EventPublisher,
    private val events: List<EventEntity>
) : (List<TrackBatchEventResponse>?, Throwable?) -> Unit {

    override fun invoke(results: List<TrackBatchEventResponse>?, error: Throwable?) {
        synchronized(sendingEventIds) {
            sendingEventIds -= events.map { it.id }
        }

        publisher.metricTracker.trackMetric(Metric.eventsBatchSizeTotal(events.size))
    }
}
