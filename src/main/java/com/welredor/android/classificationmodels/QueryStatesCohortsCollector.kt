/*
 * Lets a collector of cohort lists collect query states instead, by forwarding the cohorts taken
 * from each emitted state.
 */
package com.welredor.android.classificationmodels

import com.welredor.android.engine.model.cohorts
import com.welredor.queryengine.queries.QueryStates
import kotlinx.coroutines.flow.FlowCollector

internal class QueryStatesCohortsCollector(private val collector: FlowCollector<List<String>>) :
    FlowCollector<QueryStates> {
    override suspend fun emit(value: QueryStates) {
        collector.emit(value.cohorts())
    }
}
