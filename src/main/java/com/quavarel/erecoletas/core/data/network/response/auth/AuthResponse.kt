/*
 * Holds an authentication reply whose four fields all default to null when absent from JSON.
 */
package com.quavarel.erecoletas.core.data.network.response.auth

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthResponse(
    val id : Int? = null,
    val status : String? = null,
    val message : String? = null,
    val jwtToken : String? = null,
)
