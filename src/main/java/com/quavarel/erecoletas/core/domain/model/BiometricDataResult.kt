/*
 * The reply to a biometric-data request: a status and a message, both text.
 */
package com.quavarel.erecoletas.core.domain.model

data class BiometricDataResult(
    val status: String,
    val message: String
)
