/*
 * Builds a log line from the batch's distinct names, comma-joined in first-seen order, and the
 * count of results with code 200. Events a, b, a with codes 200 and 400 give (a, b) and Accepted:
 * 1 / 2.
 */
package com.welredor.android.event

import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.db.model.EventEntity

internal class EventPublisherPublishEventsSuccessMessageClosure(
    private val events: List<EventEntity>
) : (List<TrackBatchEventResponse>) -> String {

    override fun invoke(results: List<TrackBatchEventResponse>): String {
        val names = events
            .map { it.name }
            .toSet()
            .joinToString(", ")

        val accepted = results.count { it.code == 200 }

        return "Published events with names ($names) (Accepted: $accepted / ${results.size})"
    }
}
