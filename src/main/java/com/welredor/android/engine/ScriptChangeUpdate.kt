/*
 * Rebuilds the engine for a new script in the same order as EngineInitialisation: create, load the
 * given events, restore query states, then start. Stored query states and segment sets are reused
 * only when their pair's first element equals the current user id; otherwise empty ones are used
 * instead.
 */
package com.welredor.android.engine

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.event.UserIdAndSessionId
import com.welredor.queryengine.queries.QueryStates

internal class ScriptChangeUpdate(
    private val engine: StateSyncEngineStateTracker,
    private val script: String,
    private val events: List<Event>,
    private val manager: StateSyncManager,
    private val userIdAndSessionId: UserIdAndSessionId,
    private val thirdPartyData: Map<String, List<String>>,
    private val lookalikeData: LookalikeData
) : () -> Unit {
    /**
     * Runs synchronously and blocks the calling thread at blockingFirst until the segment state
     * observable emits its first value.
     */
    override fun invoke() {
        engine.create(script)
        engine.setEventsCache(events)
        // A null repository value becomes None through toOption, and a pair stored for another
        // user is filtered out; both cases fall back to empty QueryStates.
        engine.updateInternalState(
            manager.queryStateRepository.get()
                .toOption()
                .filter { userIdAndSessionId.userId == it.first }
                .map { it.second }
                .getOrElse { QueryStates.create(emptyMap()) }
        )

        engine.start(
            userIdAndSessionId.userId,
            userIdAndSessionId.sessionId,
            thirdPartyData,
            manager.segmentEventProcessor.segmentStateObservable()
                .blockingFirst()
                .toOption()
                .filter { userIdAndSessionId.userId == it.first }
                .map { it.second }
                .getOrElse { emptySet() },
            lookalikeData,
            manager.getExternalState(userIdAndSessionId.userId)
        )
    }
}
