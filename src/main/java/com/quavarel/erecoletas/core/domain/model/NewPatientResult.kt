/*
 * Carries a status, a message and an NHC value, all as strings.
 */
package com.quavarel.erecoletas.core.domain.model

data class NewPatientResult(
    val status: String,
    val message: String,
    val NHC: String
)
