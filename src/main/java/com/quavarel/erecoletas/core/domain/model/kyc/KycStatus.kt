/*
 * Three possible states of a verification result, carried in StatusResult.status.
 */
package com.quavarel.erecoletas.core.domain.model.kyc

enum class KycStatus {
    SUCCESS,
    PENDING,
    ERROR
}
