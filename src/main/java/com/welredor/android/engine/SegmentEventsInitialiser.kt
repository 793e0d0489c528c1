/*
 * Hands loaded data to the segment processor for one user: the query states initialise it, then
 * the stored event entities are processed lazily as a sequence.
 */
package com.welredor.android.engine

import com.welredor.android.event.UserIdAndSessionId
import com.welredor.android.event.db.model.EventEntity
import com.welredor.queryengine.queries.QueryStates

internal class SegmentEventsInitialiser(
    private val manager: StateSyncManager,
    private val userIdAndSessionId: UserIdAndSessionId
) : (Triple<QueryStates, List<EventEntity>, List<Long>>) -> Unit {
    override fun invoke(triple: Triple<QueryStates, List<EventEntity>, List<Long>>) {
        manager.segmentEventProcessor.initialiseWithUser(userIdAndSessionId.userId, triple.first)
        // Events are processed only after initialisation with the same user id and query states.
        manager.segmentEventProcessor.processEvents(userIdAndSessionId.userId, triple.second.asSequence())
    }
}
