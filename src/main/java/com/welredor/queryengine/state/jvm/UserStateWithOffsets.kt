package com.welredor.queryengine.state.jvm

import com.welredor.queryengine.state.CRDTState
import java.io.InputStream
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlin.jvm.JvmStatic

/**
 * User state with offset details to specify where the state has been written down to.
 */
@Serializable
data class UserStateWithOffsets(
    @SerialName("s")
    val state: Map<String, Map<String, CRDTState>>,
    @SerialName("cm")
    val offsets: List<String>? = null,
) {
    companion object {
        /**
         * Reads in state from an input stream.
         *
         * @param input input stream.
         */
        @JvmStatic
        fun fromInputStream(input: InputStream): UserStateWithOffsets =
            Json.decodeFromStream(input)
    }
}
