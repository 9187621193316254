/*
 * Implements BiometricDataRemoteDataSource by packing its four arguments into a
 * BiometricDataParams body and sending that body through BiometricService, with the call awaited
 * via awaitToResponse.
 */
package com.quavarel.erecoletas.core.data.datasource.remote.impl

import com.quavarel.erecoletas.core.data.datasource.remote.BiometricDataRemoteDataSource
import com.quavarel.erecoletas.core.data.network.awaitToResponse
import com.quavarel.erecoletas.core.data.network.params.fit.BiometricDataParams
import com.quavarel.erecoletas.core.data.network.service.BiometricService

class BiometricRemoteDataSourceImpl(private val biometricService: BiometricService) :
    BiometricDataRemoteDataSource {

    override suspend fun sendBiometricData(dataType: String, id: Int, token: String, data: String) {
        // The response value is discarded, so the method returns Unit once the call completes;
        // data goes out as rawDataBase64 unchanged, with no encoding done here.
        awaitToResponse {
            biometricService.sendBiometricData(
                BiometricDataParams(
                    dataType = dataType,
                    rawDataBase64 = data,
                    id = id,
                    jwtToken = token
                )
            )
        }
    }
}
