/*
 * Requests an account password reset through the forgot-password repository as a suspending use
 * case, and returns the repository's ForgotPasswordResult to the caller unchanged.
 */
package com.quavarel.erecoletas.core.domain.usecase.forgotPassword

import com.quavarel.erecoletas.core.domain.model.AccountResetPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult
import com.quavarel.erecoletas.core.domain.repository.ForgotPasswordRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase.SimpleAsyncUseCase

class AccountResetPasswordAsyncUseCase(
    private val forgotPasswordRepository: ForgotPasswordRepository
) : SimpleAsyncUseCase<ForgotPasswordResult, AccountResetPasswordAsyncUseCase.Params>() {

    override suspend fun call(params: Params): ForgotPasswordResult =
        forgotPasswordRepository.accountResetPassword(params.accountResetPasswordCredentials)

    /**
     * Single-field wrapper that serves as the base class's params type; call reads only this
     * field.
     */
    data class Params(val accountResetPasswordCredentials: AccountResetPasswordCredentials)
}
