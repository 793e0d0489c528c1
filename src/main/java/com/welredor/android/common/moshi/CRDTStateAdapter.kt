/*
 * Bridges Moshi and kotlinx.serialization for CRDTState. Reading pulls the raw JSON value out of
 * the Moshi reader and decodes it with CRDTStateSerializer. Writing encodes with the same
 * serializer and hands the text to the writer as a source.
 */
package com.welredor.android.common.moshi

import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.CRDTStateSerializer
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import kotlinx.serialization.json.Json
import okio.buffer
import okio.source

internal object CRDTStateAdapter {

    @FromJson
    fun fromJson(reader: JsonReader): CRDTState {
        return Json.decodeFromString(CRDTStateSerializer, reader.nextSource().readUtf8())
    }

    @ToJson
    fun toJson(writer: JsonWriter, state: CRDTState?) {
        // A null state is written as the CRDTState.`null` value, never as a JSON null.
        val json = Json.encodeToString(CRDTStateSerializer, state ?: CRDTState.`null`)
        // Passing a source to value() splices the encoded text in as raw JSON instead of quoting
        // it as a string.
        writer.value(json.byteInputStream().source().buffer())
    }
}
