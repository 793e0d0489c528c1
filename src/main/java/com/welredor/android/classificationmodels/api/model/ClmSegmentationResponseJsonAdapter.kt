/*
 * Converts ClmSegmentationResponse to and from a JSON object with three required string-list keys.
 * One List<String> adapter serves every field because all three share that type. Reading fills a
 * nullable local per recognised key and skips the rest. It builds the object only once all three
 * are present. Writing outputs the keys in declared order.
 */
package com.welredor.android.classificationmodels.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ClmSegmentationResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ClmSegmentationResponse>() {
  /**
   * The indices 0, 1 and 2 from selectName map to cohorts, gam and xandrSsp in that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cohorts", "gam", "xandrSsp")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "cohorts")

  /**
   * A capacity of 45 matches the length of "GeneratedJsonAdapter(ClmSegmentationResponse)".
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ClmSegmentationResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ClmSegmentationResponse {
    var cohorts: List<String>? = null
    var gam: List<String>? = null
    var xandrSsp: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> cohorts = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cohorts",
            "cohorts", reader)
        1 -> gam = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gam", "gam",
            reader)
        // For example, "xandrSsp":null throws here, while "xandrSsp":[] is accepted as an empty
        // list.
        2 -> xandrSsp = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("xandrSsp",
            "xandrSsp", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"cohorts":[],"gam":[]} reaches this point with xandrSsp still null, so
    // missingProperty is thrown for it.
    return ClmSegmentationResponse(
        cohorts = cohorts ?: throw Util.missingProperty("cohorts", "cohorts", reader),
        gam = gam ?: throw Util.missingProperty("gam", "gam", reader),
        xandrSsp = xandrSsp ?: throw Util.missingProperty("xandrSsp", "xandrSsp", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ClmSegmentationResponse?) {
    if (value_ == null) {
      // Nullable values need a nullSafe() wrapper around this adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cohorts")
    listOfStringAdapter.toJson(writer, value_.cohorts)
    writer.name("gam")
    listOfStringAdapter.toJson(writer, value_.gam)
    writer.name("xandrSsp")
    listOfStringAdapter.toJson(writer, value_.xandrSsp)
    writer.endObject()
  }
}
