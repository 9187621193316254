/*
 * Reads and writes CommonResponse JSON objects whose single "body" field is handled by a Moshi
 * adapter built for the first type argument. fromJson scans the object by name, skipping unknown
 * keys, and fails on a null or absent body; toJson writes only the body and rejects a null
 * response.
 */
package com.quavarel.erecoletas.core.data.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class CommonResponseJsonAdapter<T>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<CommonResponse<T>>() {

  private val options: JsonReader.Options = JsonReader.Options.of("body")

  /**
   * types[0] must be the resolved type argument T; "body" is the field name Moshi uses in this
   * delegate's error messages.
   */
  private val tNullableAnyAdapter: JsonAdapter<T> = moshi.adapter<T>(types[0],
      emptySet(), "body")

  override fun toString(): String = "GeneratedJsonAdapter(CommonResponse)"

  override fun fromJson(reader: JsonReader): CommonResponse<T> {
    var body: T? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "body", the only option, and -1 for any other key.
      when (reader.selectName(options)) {
        0 -> {
          body = tNullableAnyAdapter.fromJson(reader)
          if (body == null) {
            throw Util.unexpectedNull("body", "body", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CommonResponse(
        body = body ?: throw Util.missingProperty("body", "body", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CommonResponse<T>?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("body")
    tNullableAnyAdapter.toJson(writer, value.body)
    writer.endObject()
  }
}
