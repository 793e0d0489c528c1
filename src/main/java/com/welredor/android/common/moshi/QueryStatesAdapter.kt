/*
 * Converts QueryStates to and from a JSON object of string keys to QueryState. All work is
 * delegated to the map adapter that Moshi injects into each method.
 */
package com.welredor.android.common.moshi

import com.welredor.queryengine.queries.QueryState
import com.welredor.queryengine.queries.QueryStates
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.squareup.moshi.internal.Util

internal object QueryStatesAdapter {
    @FromJson
    fun fromJson(reader: JsonReader, mapOfStringQueryStateAdapter: JsonAdapter<Map<String, QueryState>>): QueryStates {
        // A JSON null for the whole map is reported as a missing "queries" property.
        val queries = mapOfStringQueryStateAdapter.fromJson(reader) ?: throw Util.missingProperty("queries", "queries", reader)
        return QueryStates.create(queries)
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: QueryStates?, mapOfStringQueryStateAdapter: JsonAdapter<Map<String, QueryState>>) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Only the queries map is written, and fromJson rebuilds the wrapper through
        // QueryStates.create.
        mapOfStringQueryStateAdapter.toJson(writer, value.queries)
    }
}
