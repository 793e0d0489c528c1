/*
 * Starts the state sync engine from one zipped Tuple10 of loaded inputs: the script creates the
 * engine, stored event entities fill its event cache, query states seed its internal state, and
 * start then receives user, session, third-party data, segments, lookalike data and external
 * state. The whole sequence is timed, then memory, an initialisation metric and query state size
 * are recorded.
 */
package com.welredor.android.engine

import arrow.core.Tuple10
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.event.UserIdAndSessionId
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.event.db.model.mapToEvent
import com.welredor.android.metrics.Metric
import com.welredor.queryengine.queries.QueryStates

internal class EngineInitialisation(
    private val manager: StateSyncManager,
    private val engine: StateSyncEngine
) : (Tuple10<String, UserIdAndSessionId, QueryStates, List<EventEntity>, List<Long>, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>, Boolean, Int>) -> Unit {
    override fun invoke(it: Tuple10<String, UserIdAndSessionId, QueryStates, List<EventEntity>, List<Long>, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>, Boolean, Int>) {
        // The first lambda takes no argument, so it there still means the tuple; the second builds
        // the time metric from its own argument.
        manager.metricTracker.trackTime({

            engine.create(it.a)

            // Inside map, it is each EventEntity, converted to the engine's Event model.
            val events = it.d.map { mapToEvent(it) }
            engine.setEventsCache(events)

            engine.updateInternalState(it.c)

            // Segments are the second element of the pair at position h.
            engine.start(
                it.b.userId,
                it.b.sessionId,
                it.f,
                it.h.second,
                it.g,
                manager.getExternalState(it.b.userId)
            )
        }, { Metric.initialisationTime(it) })

        // These calls come after the timed block, so they are not counted in the initialisation
        // time.
        manager.metricTracker.trackMemory()
        manager.metricTracker.trackMetric(Metric.initialisation(it.i))

        manager.trackQueryStateSize()
    }
}
