/*
 * Declares one suspending call that sends a typed data string for an id and token.
 */
package com.quavarel.erecoletas.core.data.datasource.remote

interface BiometricDataRemoteDataSource {
    suspend fun sendBiometricData(dataType: String, id: Int, token: String, data: String)
}
