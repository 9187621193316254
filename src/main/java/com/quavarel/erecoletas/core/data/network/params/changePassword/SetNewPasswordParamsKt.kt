package com.quavarel.erecoletas.core.data.network.params.changePassword

import com.quavarel.erecoletas.core.domain.model.AccountResetPasswordCredentials

/**
 * Copies every field one-to-one. password and confirmPassword are sent separately and not compared
 * here.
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
