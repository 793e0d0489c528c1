/*
 * Stateless mapper that turns a name and query states pair into that name paired with the states'
 * cohorts list.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.engine.model.cohorts
import com.welredor.queryengine.queries.QueryStates

internal object NativeStateSyncEngineQuerySegmentsObservableClosure :
    Function1<Pair<String, QueryStates>, Pair<String, List<String>>> {
    override fun invoke(
        p1: Pair<String, QueryStates>
    ): Pair<String, List<String>> = p1.first to p1.second.cohorts()
}
