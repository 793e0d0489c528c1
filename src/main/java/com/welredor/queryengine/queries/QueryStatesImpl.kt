/*
 * Computes each result from the stored map on every call and caches nothing.
 */
package com.welredor.queryengine.queries

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class QueryStatesImpl(override val queries: Map<String, QueryState>) : QueryStates() {
    // Ids of the queries whose segment result is true
    override fun segments(): Set<String> = queries.entries
        .asSequence()
        .filter { it.value.segmentResult() }
        .map { it.key }
        .toSet()

    /**
     * Keeps only queries whose activations are non-empty, so {a: {x: {y}}, b: {}} yields {a: {x:
     * {y}}}.
     */
    override fun tpdActivations(): Map<String, Map<String, Set<String>>> = queries.entries
        .asSequence()
        .filter { it.value.activations.isNotEmpty() }
        .associate { (k, v) ->
            k to v.activations
        }

    override fun serialize(): String = Json.encodeToString(queries)
}
