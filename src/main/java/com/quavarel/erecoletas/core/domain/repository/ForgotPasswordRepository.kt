/*
 * Declares two suspending password-recovery operations, one taking ForgotPasswordCredentials and
 * one taking AccountResetPasswordCredentials, that share the ForgotPasswordResult type.
 */
package com.quavarel.erecoletas.core.domain.repository

import com.quavarel.erecoletas.core.domain.model.AccountResetPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult

interface ForgotPasswordRepository {
    suspend fun forgotPassword(forgotPasswordCredentials: ForgotPasswordCredentials): ForgotPasswordResult

    suspend fun accountResetPassword(accountResetPasswordCredentials: AccountResetPasswordCredentials): ForgotPasswordResult

}
