/*
 * Holds a biometric payload as Base64 text; jwtToken, unannotated, serializes under its Kotlin
 * property name.
 */
package com.quavarel.erecoletas.core.data.network.params.fit

import com.squareup.moshi.Json

data class BiometricDataParams(
    @Json(name = "TipoDatos")
    val dataType: String,
    @Json(name = "DatosRawB64")
    val rawDataBase64: String,
    @Json(name = "Id")
    val id: Int,
    val jwtToken: String
)
