/*
 * Tags each query state with the user id fixed at construction, giving (userId, state) pairs.
 */
package com.welredor.android.rhinoengine

import com.welredor.queryengine.queries.QueryStates

internal class NativeStateSyncEngineQueryStatesObservablePairClosure(private val userId: String) :
    Function1<QueryStates, Pair<String, QueryStates>> {
    override fun invoke(p1: QueryStates): Pair<String, QueryStates> = Pair(userId, p1)
}
