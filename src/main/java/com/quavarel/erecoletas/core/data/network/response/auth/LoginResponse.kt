/*
 * Holds a login reply of status, message and a URL, any of which may be null.
 */
package com.quavarel.erecoletas.core.data.network.response.auth

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    val status: String?,
    val message: String?,
    val url: String?
)
