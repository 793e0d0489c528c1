package com.welredor.queryengine.state.jvm

import com.welredor.queryengine.state.CRDTState
import java.io.InputStream
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlin.jvm.JvmStatic

/**
 * Query state with offset details to specify where the state has been written down to.
 */
@Serializable
data class StateWithOffsets(
    @SerialName("s")
    val state: CRDTState,
    @SerialName("cm")
    val offsets: List<String>? = null
) {
    /**
     * Encodes the state from object to JSON format.
     */
    fun serialize(): String = Json.encodeToString(this)

    companion object {
        /**
         * Reads in state from an input stream.
         *
         * @param input The input stream.
         */
        @JvmStatic
        fun fromInputStream(input: InputStream): StateWithOffsets = Json.decodeFromStream(input)

        /**
         * Parses state with offsets to an object from a string JSON representation.
         *
         * @param input String JSON representation.
         */
        @JvmStatic
        fun fromString(input: String): StateWithOffsets = Json.decodeFromString(input)
    }
}
