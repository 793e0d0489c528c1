/*
 * Adds the first segment state the processor emits to the loaded query states, event entities and
 * long list, giving the Tuple4 that StateSyncZipCombiner unpacks.
 */
package com.welredor.android.engine

import arrow.core.Tuple4
import com.welredor.android.event.db.model.EventEntity
import com.welredor.queryengine.queries.QueryStates
import io.reactivex.SingleSource

internal class SegmentStateAttacher(
    private val manager: StateSyncManager
) : (Triple<QueryStates, List<EventEntity>, List<Long>>) -> SingleSource<Tuple4<QueryStates, List<EventEntity>, List<Long>, Pair<String, Set<String>>>> {
    override fun invoke(
        triple: Triple<QueryStates, List<EventEntity>, List<Long>>
    ): SingleSource<Tuple4<QueryStates, List<EventEntity>, List<Long>, Pair<String, Set<String>>>> {
        // firstOrError takes one emission; if the observable completes without emitting, the
        // Single fails with NoSuchElementException.
        return manager.segmentEventProcessor
            .segmentStateObservable()
            .firstOrError()
            .map { Tuple4(triple.first, triple.second, triple.third, it) }
    }
}
