/*
 * Holds the status and message of a biometric data reply and copies both, unchanged, into
 * BiometricDataResult through toModel.
 */
package com.quavarel.erecoletas.core.data.network.response.biometric

import com.quavarel.erecoletas.core.domain.model.BiometricDataResult

data class BiometricDataResponse(
    val status: String,
    val message: String
) {
    fun toModel(): BiometricDataResult {
        return BiometricDataResult(
            status = status,
            message = message
        )
    }
}
