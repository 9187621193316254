package com.quavarel.erecoletas.core.data.network.params.changePassword

import com.squareup.moshi.Json

data class ForgotPasswordParams(

    @Json(name = "Usuario")
    val user: String,
    @Json(name = "FechaNacimiento")
    val dateOfBirth: String,
)
