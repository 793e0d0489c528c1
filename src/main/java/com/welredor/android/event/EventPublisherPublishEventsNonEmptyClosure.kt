/*
 * Predicate that holds only for a non-empty event list, so an empty batch fails it.
 */
package com.welredor.android.event

import com.welredor.android.event.db.model.EventEntity

internal object EventPublisherPublishEventsNonEmptyClosure : (List<EventEntity>) -> Boolean {
    override fun invoke(events: List<EventEntity>): Boolean = events.isNotEmpty()
}
