/*
 * Maps a ForgotPasswordCredentials domain value onto a JSON body whose Moshi field names are
 * Usuario and FechaNacimiento, copying user and birth date unchanged.
 */
package com.quavarel.erecoletas.core.data.network.params.changePassword

import com.quavarel.erecoletas.core.domain.model.ForgotPasswordCredentials
import com.squareup.moshi.Json

data class ForgotPasswordParams(

    @Json(name = "Usuario")
    val user: String,
    @Json(name = "FechaNacimiento")
    val dateOfBirth: String,
)

fun ForgotPasswordCredentials.toParams(): ForgotPasswordParams {
    return ForgotPasswordParams(
        user = user,
        dateOfBirth = dateOfBirth
    )
}
