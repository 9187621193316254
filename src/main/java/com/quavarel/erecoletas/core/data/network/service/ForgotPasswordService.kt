/*
 * Declares the two Retrofit POST calls of the password reset flow. One sends ForgotPasswordParams
 * to forgot-password, and the other sends SetNewPasswordParams to reset-password.
 */
package com.quavarel.erecoletas.core.data.network.service

import com.quavarel.erecoletas.core.data.network.params.changePassword.ForgotPasswordParams
import com.quavarel.erecoletas.core.data.network.params.changePassword.SetNewPasswordParams
import com.quavarel.erecoletas.core.data.network.response.changePassword.ForgotPasswordResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ForgotPasswordService {

    companion object {
        private const val FORGOT_PASSWORD_PATH =  "/accounts/forgot-password"
        private const val RESET_PASSWORD_PATH = "/accounts/reset-password"
    }

    @POST(FORGOT_PASSWORD_PATH)
    suspend fun forgotPassword(@Body forgotPasswordParams: ForgotPasswordParams): Response<ForgotPasswordResponse>

    /**
     * Both calls use ForgotPasswordResponse as their body type, so a change to that class affects
     * both.
     */
    @POST(RESET_PASSWORD_PATH)
    suspend fun accountResetPassword(@Body setNewPasswordParams: SetNewPasswordParams): Response<ForgotPasswordResponse>
}
