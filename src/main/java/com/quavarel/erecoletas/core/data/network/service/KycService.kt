/*
 * Fetches a user's status with one suspending Retrofit GET.
 */
package com.quavarel.erecoletas.core.data.network.service

import com.quavarel.erecoletas.core.data.network.response.kyc.StatusResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface KycService {

    companion object {
        private const val GET_USER_STATUS = "/v1/users/{silt_user_id}/status/"
    }

    @GET(GET_USER_STATUS)
    suspend fun getUserStatus(@Path(value = "silt_user_id") userId: String): Response<StatusResponse>
}
