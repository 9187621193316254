package com.quavarel.erecoletas.core.data.network.params.changePassword

import com.quavarel.erecoletas.core.domain.model.ForgotPasswordCredentials

/**
 * Maps domain credentials to the request body, copying both values unchanged.
 */
fun ForgotPasswordCredentials.toParams(): ForgotPasswordParams {
    return ForgotPasswordParams(
        user = user,
        dateOfBirth = dateOfBirth
    )
}
