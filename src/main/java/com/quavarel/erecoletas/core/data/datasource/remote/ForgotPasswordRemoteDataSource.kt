/*
 * Declares two suspending remote calls that return the same ForgotPasswordResult type: one starts
 * a forgotten-password request from its credentials, and the other resets an account password.
 */
package com.quavarel.erecoletas.core.data.datasource.remote

import com.quavarel.erecoletas.core.domain.model.AccountResetPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult

interface ForgotPasswordRemoteDataSource {
    suspend fun forgotPassword(forgotPasswordCredentials: ForgotPasswordCredentials): ForgotPasswordResult
    suspend fun accountResetPassword(accountResetPasswordCredentials: AccountResetPasswordCredentials): ForgotPasswordResult
}
