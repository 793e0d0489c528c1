/*
 * Converts ClassificationModels to and from a JSON object with the keys "is_enabled" and
 * "debounce_ms", handing each value to a Boolean or Long adapter taken from Moshi at construction.
 * fromJson records in a bit mask which keys appeared. When both keys appear it calls the plain
 * constructor. Otherwise it passes the mask to a constructor found by reflection, so absent
 * properties take their defaults. That constructor is looked up once and cached in a volatile
 * field shared by later calls.
 */
package com.welredor.android.config.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SdkConfiguration_ClassificationModelsJsonAdapter(moshi: Moshi) : JsonAdapter<SdkConfiguration.ClassificationModels>() {
    private val options: JsonReader.Options

    private val booleanAdapter: JsonAdapter<Boolean>

    private val longAdapter: JsonAdapter<Long>

    @Volatile
    private var constructorRef: Constructor<SdkConfiguration.ClassificationModels>? = null

    init {
        // The order here fixes the indices selectName returns: 0 for "is_enabled" and 1 for
        // "debounce_ms".
        this.options = JsonReader.Options.of("is_enabled", "debounce_ms")
        this.booleanAdapter =
            moshi.adapter<Boolean>(
                Boolean::class.java,
                emptySet(),
                "isEnabled"
            )
        this.longAdapter =
            moshi.adapter<Long>(Long::class.java, emptySet(), "debounceMs")
    }

    override fun toString(): String {
        return java.lang.StringBuilder(59).append("GeneratedJsonAdapter(").append("SdkConfiguration.ClassificationModels").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): SdkConfiguration.ClassificationModels {
        // These are only placeholders; when a key is absent, the mask tells the constructor to
        // ignore the value passed.
        var isEnabled: Boolean = false
        var debounceMs: Long = 0L
        reader.beginObject()
        // Each cleared bit marks a property that was present in the JSON
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped, name and value, so extra fields do not stop
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected with an error instead of leaving the
                    // placeholder.
                    isEnabled = this.booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isEnabled", "is_enabled", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    debounceMs = this.longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("debounceMs", "debounce_ms", reader)
                    mask = mask and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, meaning both keys were seen. With only "is_enabled"
        // present the mask is -2, so the reflective path runs. A repeated key overwrites the value
        // and leaves the mask unchanged.
        if (mask == -4) {
            return SdkConfiguration.ClassificationModels(
                isEnabled = isEnabled,
                debounceMs = debounceMs
            )
        }
        // Copying the field into a local keeps the null check and the call on one reference even
        // if another thread sets the field meanwhile.
        val localConstructor: Constructor<SdkConfiguration.ClassificationModels>? = this.constructorRef
        return if (localConstructor == null) {
            // The parameters are the two properties, then the int mask, then the marker type,
            // which receives null at call time.
            val localConstructor: Constructor<SdkConfiguration.ClassificationModels> =
                SdkConfiguration.ClassificationModels::class.java.getDeclaredConstructor(java.lang.Boolean.TYPE,
                java.lang.Long.TYPE,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(isEnabled, debounceMs, mask, null)
        } else {
            localConstructor.newInstance(isEnabled, debounceMs, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: SdkConfiguration.ClassificationModels?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, whatever their values, in the same order the reader
        // expects.
        writer.beginObject()
        writer.name("is_enabled")
        this.booleanAdapter.toJson(writer, value_.isEnabled)
        writer.name("debounce_ms")
        this.longAdapter.toJson(writer, value_.debounceMs)
        writer.endObject()
    }
}
