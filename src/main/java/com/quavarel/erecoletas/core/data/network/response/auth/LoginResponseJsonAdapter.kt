/*
 * Converts LoginResponse to and from a JSON object with status, message and url keys, all read and
 * written through one nullable String adapter. Unknown keys are skipped. Because the type has no
 * defaults, absent keys leave their field null and the constructor is called directly.
 */
package com.quavarel.erecoletas.core.data.network.response.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "DEPRECATION")
class LoginResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LoginResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "url")

  /**
   * One nullable String adapter is shared by all three fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "status")

  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("LoginResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): LoginResponse {
    var status: String? = null
    var message: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indices follow the order of options, and -1 means an unknown name. A repeated key
      // overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> status = nullableStringAdapter.fromJson(reader)
        1 -> message = nullableStringAdapter.fromJson(reader)
        2 -> url = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return LoginResponse(
      status = status,
      message = message,
      url = url
    )
  }

  /**
   * Rejects null values; keys are written in the order status, message, url.
   */
  override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
