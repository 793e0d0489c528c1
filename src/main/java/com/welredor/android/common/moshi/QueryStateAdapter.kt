/*
 * Reads and writes QueryState for Moshi. Writing always emits the kotlinx.serialization form.
 * Reading first tries that form on a peeked copy of the reader. When decoding throws
 * SerializationException, it parses the object field by field, using the adapters Moshi injects
 * for strings, maps and CRDTState. Checksum, result and activations are required, and state is
 * optional.
 */
package com.welredor.android.common.moshi

import com.welredor.queryengine.queries.QueryResult
import com.welredor.queryengine.queries.QueryState
import com.welredor.queryengine.state.CRDTState
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.squareup.moshi.internal.Util
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okio.buffer
import okio.source

internal object QueryStateAdapter {

    /**
     * Option indices 0 to 3 are the numbers that selectName returns and the when branches below
     * match on.
     */
    private val options = JsonReader.Options.of("checksum", "state", "result", "activations")

    @FromJson
    fun fromJson(
        reader: JsonReader,
        stringAdapter: JsonAdapter<String>,
        mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>>,
        mapOfStringSetOfStringAdapter: JsonAdapter<Map<String, Set<String>>>,
        stateAdapter: JsonAdapter<CRDTState>
    ): QueryState {
        return try {
            // check if it is in the readable format, else fallback to moshi format
            val json = Json.decodeFromString(QueryState.serializer(), reader.peekJson().nextSource().readUtf8())
            // Reading through peekJson left the real reader where it was, so this call claims the
            // same value from it.
            reader.nextSource()
            json
        } catch (e: SerializationException) {
            var checksum: String? = null
            var queryResult: Map<String, Any>? = null
            // State is the one optional field, so an absent or null state falls back to this
            // value.
            var state: CRDTState = CRDTState.`null`
            var activations: Map<String, Set<String>>? = null
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    0 -> checksum = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checksum", "checksum", reader)
                    1 -> state = stateAdapter.fromJson(reader) ?: CRDTState.`null`
                    2 -> queryResult = mapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                    3 -> activations = mapOfStringSetOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("activations", "activations", reader)
                    else -> {
                        // selectName returns -1 for unknown names without consuming them, so both
                        // the name and its value are skipped.
                        reader.skipName()
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            if (checksum == null) {
                throw Util.missingProperty("checksum", "checksum", reader)
            }
            if (queryResult == null) {
                throw Util.missingProperty("result", "result", reader)
            }
            if (activations == null) {
                throw Util.missingProperty("activations", "activations", reader)
            }
            // Only the map's "result" entry is used, and any non-Boolean or missing entry becomes
            // false, so {"result": "yes"} gives false.
            QueryState(checksum, state, QueryResult(queryResult["result"] as? Boolean ?: false), activations)
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: QueryState?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output is always the kotlinx.serialization form, which is the one fromJson tries first.
        val json = Json.encodeToString(QueryState.serializer(), value)
        writer.value(json.byteInputStream().source().buffer())
    }
}
