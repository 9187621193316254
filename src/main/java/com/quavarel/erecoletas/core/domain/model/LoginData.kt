/*
 * Holds status, message and url, each nullable, so any of them may be absent.
 */
package com.quavarel.erecoletas.core.domain.model

data class LoginData(
    val status: String?,
    val message: String?,
    val url: String?
)
