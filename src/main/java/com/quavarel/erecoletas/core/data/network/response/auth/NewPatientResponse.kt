/*
 * Holds a new-patient reply with required status, message and nhc strings, and maps them into
 * NewPatientResult.
 */
package com.quavarel.erecoletas.core.data.network.response.auth

import com.quavarel.erecoletas.core.domain.model.NewPatientResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NewPatientResponse(
    val status: String,
    val message: String,
    val nhc: String
)
{
    fun toModel() = NewPatientResult(status, message, nhc)
}
