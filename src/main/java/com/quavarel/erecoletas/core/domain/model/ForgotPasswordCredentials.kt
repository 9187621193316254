/*
 * Pairs a user string with a date of birth held as plain text.
 */
package com.quavarel.erecoletas.core.domain.model

data class ForgotPasswordCredentials(
    val user: String,
    val dateOfBirth: String
)
