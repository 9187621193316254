/*
 * Carries a user name and a password together as one immutable value.
 */
package com.quavarel.erecoletas.core.domain.model

data class Credentials(
    val userName: String,
    val password: String
)
