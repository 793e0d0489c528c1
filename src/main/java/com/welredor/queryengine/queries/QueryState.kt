/*
 * Serializable per-query record that pairs a checksum and boolean result with a CRDT state and
 * activation sets keyed by string.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import kotlinx.serialization.Serializable

@Serializable
public data class QueryState(
    val checksum: String,
    @Serializable(with = CRDTStateSerializer::class)
    val state: CRDTState = CRDTState.`null`,
    val result: QueryResult,
    val activations: Map<String, Set<String>>
) {
    fun segmentResult(): Boolean = result.result
}
