/*
 * Converts NewPatientResponse to and from a JSON object whose status, message and nhc keys are all
 * required non-null strings. fromJson can fail in two ways. An explicit JSON null for a key throws
 * at once while reading. A key still unseen after the object ends throws when the instance is
 * built.
 */
package com.quavarel.erecoletas.core.data.network.response.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "DEPRECATION")
class NewPatientResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NewPatientResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "nhc")

  /**
   * Its fromJson can still return null for a JSON null, which fromJson checks explicitly for each
   * key.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("NewPatientResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): NewPatientResponse {
    var status: String? = null
    var message: String? = null
    var nhc: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // For {"status": null}, this throws before reading further keys; unknown keys never throw.
        0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        2 -> nhc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nhc", "nhc", reader)
      }
    }
    reader.endObject()
    // For {"status":"ok","message":"x"}, the missing nhc throws here, after the whole object has
    // been consumed.
    return NewPatientResponse(
      status = status ?: throw Util.missingProperty("status", "status", reader),
      message = message ?: throw Util.missingProperty("message", "message", reader),
      nhc = nhc ?: throw Util.missingProperty("nhc", "nhc", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: NewPatientResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("nhc")
    stringAdapter.toJson(writer, value_.nhc)
    writer.endObject()
  }
}
