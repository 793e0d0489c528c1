/*
 * Each collect collects the upstream query-state flow through a QueryStatesCohortsCollector that
 * wraps the downstream collector, so nothing runs until collected.
 */
package com.welredor.android.classificationmodels

import com.welredor.queryengine.queries.QueryStates
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class QueryStatesCohortsFlow(private val upstream: Flow<QueryStates>) :
    Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(
            QueryStatesCohortsCollector(
                collector = collector
            )
        )
    }
}
