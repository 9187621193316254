/*
 * Declares the Retrofit POST endpoints under /accounts for authenticating, for newlopd and for
 * creating a patient. Each call suspends and returns the raw Retrofit Response, so callers check
 * the HTTP status and body themselves.
 */
package com.quavarel.erecoletas.core.data.network.service

import com.quavarel.erecoletas.core.data.network.params.auth.AuthParams
import com.quavarel.erecoletas.core.data.network.params.auth.LopdParams
import com.quavarel.erecoletas.core.data.network.params.auth.NewPatientParams
import com.quavarel.erecoletas.core.data.network.response.auth.AuthResponse
import com.quavarel.erecoletas.core.data.network.response.auth.LopdResponse
import com.quavarel.erecoletas.core.data.network.response.auth.NewPatientResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthDataService {

    companion object {
        /**
         * These paths start with a slash, so Retrofit resolves them against the host root of the
         * base URL and drops any path the base URL carries.
         */
        private const val LOGIN_PATH = "/accounts/authenticate"
        private const val NEW_LOPD_PATH = "/accounts/newlopd"
        private const val NEW_PATIENT_PATH = "/accounts/newpatient"
    }

    @POST(LOGIN_PATH)
    suspend fun authData(@Body authParams: AuthParams): Response<AuthResponse>

    @POST(NEW_LOPD_PATH)
    suspend fun newLopd(@Body nhc: LopdParams): Response<LopdResponse>

    @POST(NEW_PATIENT_PATH)
    suspend fun newPatient(@Body params: NewPatientParams): Response<NewPatientResponse>
}
