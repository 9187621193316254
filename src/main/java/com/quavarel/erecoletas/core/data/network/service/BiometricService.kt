/*
 * Declares one suspending Retrofit call that POSTs BiometricDataParams as the body to the
 * DatosSaludPost path and returns the whole Response, leaving status checks to the caller.
 */
package com.quavarel.erecoletas.core.data.network.service

import com.quavarel.erecoletas.core.data.network.params.fit.BiometricDataParams
import com.quavarel.erecoletas.core.data.network.response.biometric.BiometricDataResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface BiometricService {

    companion object {
        private const val BIOMETRIC_DATA_PATH =  "/RecepcionDatosSalud/DatosSaludPost"
    }

    @POST(BIOMETRIC_DATA_PATH)
    suspend fun sendBiometricData(@Body biometricDataParams: BiometricDataParams): Response<BiometricDataResponse>
}
