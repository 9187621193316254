/*
 * Password recovery and account reset are forwarded to the remote data source without any local
 * state, so each call stands alone and both return the same result type.
 */
package com.quavarel.erecoletas.core.data.repository

import com.quavarel.erecoletas.core.data.datasource.remote.ForgotPasswordRemoteDataSource
import com.quavarel.erecoletas.core.domain.model.AccountResetPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult
import com.quavarel.erecoletas.core.domain.repository.ForgotPasswordRepository

class ForgotPasswordRepositoryImpl(private val forgotPasswordRemoteDataSource: ForgotPasswordRemoteDataSource
) : ForgotPasswordRepository {

    /**
     * Starts password recovery with the given credentials and returns the remote result unchanged.
     */
    override suspend fun forgotPassword(forgotPasswordCredentials: ForgotPasswordCredentials): ForgotPasswordResult {
        return forgotPasswordRemoteDataSource.forgotPassword(forgotPasswordCredentials)
    }

    /**
     * Resets the account password remotely and gives back the same ForgotPasswordResult type as
     * forgotPassword.
     */
    override suspend fun accountResetPassword(
        accountResetPasswordCredentials: AccountResetPasswordCredentials): ForgotPasswordResult {
        return forgotPasswordRemoteDataSource.accountResetPassword(accountResetPasswordCredentials)
    }
}
