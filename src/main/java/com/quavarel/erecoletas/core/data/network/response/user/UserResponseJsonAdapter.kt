/*
 * Reads and writes UserResponse as a JSON object by hand, through Moshi's streaming reader and
 * writer. fromJson walks the object key by key and matches each name against a fixed options
 * table. It holds each value in a nullable local and builds the data class only after the object
 * closes. toJson writes the same six keys in a fixed order. Both directions pass every value
 * through one String adapter taken from the Moshi instance.
 */
package com.quavarel.erecoletas.core.data.network.response.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UserResponse>() {

    /**
     * The index order here must match the when branches in fromJson, from 0 for _id to 5 for
     * created_at.
     */
    private val options = JsonReader.Options.of("_id", "username", "name", "lastName", "updated_at", "created_at")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")

    override fun toString(): String = "GeneratedJsonAdapter(UserResponse)"

    override fun fromJson(reader: JsonReader): UserResponse {
        var id: String? = null
        var userName: String? = null
        var name: String? = null
        var lastName: String? = null
        var updatedAt: String? = null
        var createdAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options, so extra fields sent by the server
            // are skipped instead of failing the parse.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a known key throws at once, while a duplicate key
                // simply overwrites the earlier value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id", reader)
                1 -> userName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userName", "username", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                3 -> lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName", "lastName", reader)
                4 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updated_at", reader)
                5 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "created_at", reader)
            }
        }
        reader.endObject()
        // Absent keys surface only here: any local still null after the loop throws
        // missingProperty, which names both the Kotlin property and the JSON key.
        return UserResponse(
            id = id ?: throw Util.missingProperty("id", "_id", reader),
            userName = userName ?: throw Util.missingProperty("userName", "username", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            lastName = lastName ?: throw Util.missingProperty("lastName", "lastName", reader),
            updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("username")
        stringAdapter.toJson(writer, value_.userName)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("lastName")
        stringAdapter.toJson(writer, value_.lastName)
        writer.name("updated_at")
        stringAdapter.toJson(writer, value_.updatedAt)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.endObject()
    }
}
