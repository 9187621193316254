/*
 * Bundles a user name and password into one parameter object.
 */
package com.quavarel.erecoletas.core.data.network.params.auth

data class AuthParams(
    val user: String,
    val password: String,
)
