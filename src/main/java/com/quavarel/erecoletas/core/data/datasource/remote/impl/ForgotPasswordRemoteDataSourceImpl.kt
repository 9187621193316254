/*
 * Turns forgot-password and account-reset requests from domain credentials into service calls and
 * back into domain results. Each method converts its credentials with toParams, runs the service
 * call inside awaitToResponse, and maps the awaited response with toModel. Both methods therefore
 * return the same ForgotPasswordResult type.
 */
package com.quavarel.erecoletas.core.data.datasource.remote.impl

import com.quavarel.erecoletas.core.data.datasource.remote.ForgotPasswordRemoteDataSource
import com.quavarel.erecoletas.core.data.network.awaitToResponse
import com.quavarel.erecoletas.core.data.network.params.changePassword.toParams
import com.quavarel.erecoletas.core.data.network.service.ForgotPasswordService
import com.quavarel.erecoletas.core.domain.model.AccountResetPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult

class ForgotPasswordRemoteDataSourceImpl(
    private val forgotPasswordService: ForgotPasswordService
) : ForgotPasswordRemoteDataSource {

    override suspend fun forgotPassword(forgotPasswordCredentials: ForgotPasswordCredentials): ForgotPasswordResult {
        return awaitToResponse {
            forgotPasswordService.forgotPassword(forgotPasswordCredentials.toParams())
        }.toModel()
    }

    /**
     * Same steps as forgotPassword; only the credentials type and the service endpoint differ.
     */
    override suspend fun accountResetPassword(accountResetPasswordCredentials: AccountResetPasswordCredentials): ForgotPasswordResult {
        return awaitToResponse {
            forgotPasswordService.accountResetPassword(accountResetPasswordCredentials.toParams())
        }.toModel()
    }
}
