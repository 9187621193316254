/*
 * Holds one user record as read from JSON, mapping the underscore and snake_case keys to Kotlin
 * properties, and turns it into the domain User through toModel.
 */
package com.quavarel.erecoletas.core.data.network.response.user

import com.quavarel.erecoletas.core.domain.model.User
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserResponse(
    @Json(name = "_id")
    val id: String,
    @Json(name = "username")
    val userName: String,
    val name: String,
    val lastName: String,
    @Json(name = "updated_at")
    val updatedAt: String,
    @Json(name = "created_at")
    val createdAt: String) {

    /**
     * Copies every field as it is, so the timestamp strings reach User unparsed.
     */
    fun toModel() = User(
        id = id,
        userName = userName,
        name = name,
        lastName = lastName,
        updatedAt = updatedAt,
        createdAt = createdAt
    )
}
