/*
 * Pairs a numeric id with a JWT token string as parameters.
 */
package com.quavarel.erecoletas.core.data.network.params.auth

data class LoginParams(
    val id: Int,
    val jwtToken: String,
)
