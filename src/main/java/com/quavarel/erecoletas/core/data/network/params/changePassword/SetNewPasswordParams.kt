package com.quavarel.erecoletas.core.data.network.params.changePassword

import com.squareup.moshi.Json

data class SetNewPasswordParams(
    @Json(name = "TokenSMS")
    val smsCode: String,
    @Json(name = "FechaNacimiento")
    val dateOfBirth: String,
    @Json(name = "Password")
    val password: String,
    @Json(name = "ConfirmPassword")
    val confirmPassword: String,
    @Json(name = "Telefono")
    val phoneNumber: String,
)
