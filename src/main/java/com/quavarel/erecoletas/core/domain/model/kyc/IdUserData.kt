/*
 * Holds identity-document fields as nullable strings, each defaulting to an empty string, so
 * omitted constructor arguments become empty strings rather than null.
 */
package com.quavarel.erecoletas.core.domain.model.kyc

data class IdUserData (
    val address: String? = "",
    val birth_date: String? = "",
    val city: String? = "",
    val country: String? = "",
    val expiration_date: String? = "",
    val first_name: String? = "",
    val nationality: String? = "",
    val document_number: String? = "",
    val province: String? = "",
    val sex: String? = "",
    val last_name: String? = "",
)
