/*
 * Converts ClmSegmentationRequest to and from a JSON object with two required keys. Reading stores
 * each recognised key in a nullable local, skips unknown keys and builds the object only after the
 * closing brace. Writing emits both keys in a fixed order through child adapters fetched from
 * Moshi once, at construction.
 */
package com.welredor.android.classificationmodels.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ClmSegmentationRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ClmSegmentationRequest>() {
  /**
   * selectName returns an index into this list, so 0 means userId and 1 means userCohorts.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "userCohorts")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  /**
   * javaObjectType asks for the boxed Integer element type, since list elements are objects.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "userCohorts")

  /**
   * A capacity of 44 is exactly the length of "GeneratedJsonAdapter(ClmSegmentationRequest)".
   */
  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("ClmSegmentationRequest").append(')') }

  public override fun fromJson(reader: JsonReader): ClmSegmentationRequest {
    var userId: String? = null
    var userCohorts: List<Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here at once instead of being treated as an absent key.
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
            reader)
        1 -> userCohorts = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userCohorts",
            "userCohorts", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are detected only here, after the whole object is read; if a key appears twice,
    // the later value wins.
    return ClmSegmentationRequest(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        userCohorts = userCohorts ?: throw Util.missingProperty("userCohorts", "userCohorts", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ClmSegmentationRequest?) {
    if (value_ == null) {
      // A null value must be handled by a nullSafe() wrapper, not by this adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("userCohorts")
    listOfIntAdapter.toJson(writer, value_.userCohorts)
    writer.endObject()
  }
}
