/*
 * Carries a non-null status string and a non-null message string as one result.
 */
package com.quavarel.erecoletas.core.domain.model

data class ForgotPasswordResult(
    val status: String,
    val message: String
)
