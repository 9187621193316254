/*
 * Carries the status and message of a forgot-password reply and converts them, field for field,
 * into ForgotPasswordResult through toModel.
 */
package com.quavarel.erecoletas.core.data.network.response.changePassword

import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult

data class ForgotPasswordResponse(
    val status: String,
    val message: String
) {
    fun toModel(): ForgotPasswordResult {
        return ForgotPasswordResult(
            status =status,
            message = message
        )
    }
}
