/*
 * Builds, only when invoked, a message naming calculateDelta with both query states in their
 * string forms.
 */
package com.welredor.android.rhinoengine

import com.welredor.queryengine.queries.QueryStates

internal class NativeStateSyncEngineCalculateDeltaClosure(
    private val queryState: QueryStates,
    private val lastSentState: QueryStates
) : Function0<String> {
    override fun invoke(): String = "JAVASCRIPT: calculateDelta($queryState, $lastSentState)"
}
