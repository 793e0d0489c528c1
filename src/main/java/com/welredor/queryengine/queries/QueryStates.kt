/*
 * Abstract view over a map from query id to QueryState. The companion either decodes a JSON map or
 * wraps a given map, and both paths build QueryStatesImpl.
 */
package com.welredor.queryengine.queries

import com.welredor.queryengine.PJson
import kotlinx.serialization.decodeFromString

public sealed class QueryStates {
    public abstract val queries: Map<String, QueryState>
    public abstract fun segments(): Set<String>
    public abstract fun tpdActivations(): Map<String, Map<String, Set<String>>>

    public abstract fun serialize(): String

    /**
     * Equality and hashing depend only on the queries map, so two instances of the same class that
     * hold equal maps compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QueryStates

        if (queries != other.queries) return false

        return true
    }

    override fun hashCode(): Int {
        return queries.hashCode()
    }

    public companion object {
        @JvmStatic
        public fun deserialize(data: String): QueryStates {
            val states: Map<String, QueryState> = PJson.json.decodeFromString(data)
            return QueryStatesImpl(states)
        }

        public fun create(queries: Map<String, QueryState>): QueryStates = QueryStatesImpl(queries)
    }
}
