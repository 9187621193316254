/*
 * Starts the forgot-password flow as a suspending use case: it passes the given credentials to the
 * forgot-password repository and returns that repository's ForgotPasswordResult.
 */
package com.quavarel.erecoletas.core.domain.usecase.forgotPassword

import com.quavarel.erecoletas.core.domain.model.ForgotPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult
import com.quavarel.erecoletas.core.domain.repository.ForgotPasswordRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase.SimpleAsyncUseCase

class ForgotPasswordAsyncUseCase(
    private val forgotPasswordRepository: ForgotPasswordRepository
) : SimpleAsyncUseCase<ForgotPasswordResult, ForgotPasswordAsyncUseCase.Params>() {

    /**
     * This use case and AccountResetPasswordAsyncUseCase both return ForgotPasswordResult.
     */
    override suspend fun call(params: Params): ForgotPasswordResult =
        forgotPasswordRepository.forgotPassword(params.forgotPasswordCredentials)

    data class Params(val forgotPasswordCredentials: ForgotPasswordCredentials)
}
