/*
 * Converts AuthResponse to and from JSON objects keyed id, status, message and jwtToken. fromJson
 * reads each known key through the shared nullable Int or String adapter and skips unknown keys.
 * It records in a bitmask which keys it saw, then builds the object through the defaults-aware
 * constructor, so absent keys keep their declared defaults. toJson writes all four keys in a fixed
 * order.
 */
package com.quavarel.erecoletas.core.data.network.response.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class AuthResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AuthResponse>() {
  /**
   * The order of names here fixes the indices 0 to 3 that selectName returns in fromJson; -1 means
   * an unknown name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "status", "message",
      "jwtToken")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "status")

  /**
   * Caches the reflective constructor after the first fromJson. It is volatile so other threads
   * see the stored reference, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AuthResponse>? = null

  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("AuthResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): AuthResponse {
    var id: Int? = null
    var status: String? = null
    var message: String? = null
    var jwtToken: String? = null
    // Each set bit asks the constructor to use that parameter's default; bit 0 is id and bit 3 is
    // jwtToken. With only id and jwtToken present, the mask ends as 0xfffffff6, so status and
    // message fall back to null.
    var mask: Int = 0xffffffff.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          jwtToken = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<AuthResponse> = this.constructorRef ?:
        AuthResponse::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      this.constructorRef = it
    }
    // The trailing null fills the marker parameter that the defaults constructor requires.
    return localConstructor.newInstance(
        id,
        status,
        message,
        jwtToken,
        mask,
        null
    )
  }

  /**
   * Throws on a null value rather than writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: AuthResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("jwtToken")
    nullableStringAdapter.toJson(writer, value_.jwtToken)
    writer.endObject()
  }
}
