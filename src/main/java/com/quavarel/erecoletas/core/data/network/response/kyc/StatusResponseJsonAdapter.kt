/*
 * Reads and writes StatusResponse as JSON with Moshi, field by field. fromJson walks the object's
 * keys and matches each against the options table by index. It hands status to a String adapter
 * and the three document fields to one nullable IdUserData adapter, then builds the response once
 * the object closes. toJson writes all four keys in a fixed order.
 */
package com.quavarel.erecoletas.core.data.network.response.kyc

import com.quavarel.erecoletas.core.domain.model.kyc.IdUserData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StatusResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StatusResponse>() {
  /**
   * The index order here must match the 0 to 3 branches in fromJson, or values would land in the
   * wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "driving_license",
      "passport", "national_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  private val nullableIdUserDataAdapter: JsonAdapter<IdUserData?> =
      moshi.adapter(IdUserData::class.java, emptySet(), "drivingLicense")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("StatusResponse").append(')') }

  override fun fromJson(reader: JsonReader): StatusResponse {
    var status: String? = null
    var drivingLicense: IdUserData? = null
    var passport: IdUserData? = null
    var nationalId: IdUserData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well leaves the reader at the next key, whatever shape the
          // unknown value has.
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for status fails here, while a missing status key fails only
          // after the object ends.
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
        }
        1 -> {
          // The document fields take null and absence alike, and a repeated key keeps its last
          // value.
          drivingLicense = nullableIdUserDataAdapter.fromJson(reader)
        }
        2 -> {
          passport = nullableIdUserDataAdapter.fromJson(reader)
        }
        3 -> {
          nationalId = nullableIdUserDataAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    return StatusResponse(
      status = status ?: throw Util.missingProperty("status", "status", reader),
      drivingLicense = drivingLicense,
      passport = passport,
      nationalId = nationalId
    )
  }

  override fun toJson(writer: JsonWriter, value_: StatusResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("driving_license")
    nullableIdUserDataAdapter.toJson(writer, value_.drivingLicense)
    writer.name("passport")
    nullableIdUserDataAdapter.toJson(writer, value_.passport)
    writer.name("national_id")
    nullableIdUserDataAdapter.toJson(writer, value_.nationalId)
    writer.endObject()
  }
}
