/*
 * Converts AccountResetPasswordCredentials into the JSON body for setting a new password, carrying
 * the SMS code, birth date, phone number and both password entries under their Moshi names.
 */
package com.quavarel.erecoletas.core.data.network.params.changePassword

import com.quavarel.erecoletas.core.domain.model.AccountResetPasswordCredentials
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

/**
 * Fields are copied one to one; password and confirmPassword are not compared here.
 */
fun AccountResetPasswordCredentials.toParams(): SetNewPasswordParams {
    return SetNewPasswordParams(
        smsCode = smsCode,
        dateOfBirth = dateOfBirth,
        password = password,
        confirmPassword = confirmPassword,
        phoneNumber = phoneNumber
    )
}
