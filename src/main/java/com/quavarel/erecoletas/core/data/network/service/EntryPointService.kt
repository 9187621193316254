/*
 * Declares one suspending Retrofit POST that sends LoginParams as the body to the external login
 * path and returns the full Response, typed to LoginResponse.
 */
package com.quavarel.erecoletas.core.data.network.service

import com.quavarel.erecoletas.core.data.network.params.auth.LoginParams
import com.quavarel.erecoletas.core.data.network.response.auth.LoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface EntryPointService {

    companion object {
        private const val LOGIN_PLATFORM_PATH = "/AppNativeCustomExternalAccountLogin/AppNativeExternalLogin"
    }

    @POST(LOGIN_PLATFORM_PATH)
    suspend fun login(@Body loginParams: LoginParams): Response<LoginResponse>
}
