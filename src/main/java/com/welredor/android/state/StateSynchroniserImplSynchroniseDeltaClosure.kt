/*
 * Computes the delta between the current query states and the last sent state only when invoked,
 * and returns calculateDelta's string unchanged.
 */
package com.welredor.android.state

import com.welredor.android.engine.StateSyncEngineStateTracker
import com.welredor.queryengine.queries.QueryStates

internal class StateSynchroniserImplSynchroniseDeltaClosure(
    private val stateSyncEngine: StateSyncEngineStateTracker,
    private val queryState: QueryStates,
    private val lastSentState: PersistedState
) : () -> String {

    override fun invoke(): String =
        stateSyncEngine.calculateDelta(queryState, lastSentState.state)
}
