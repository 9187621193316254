/*
 * Fetches the identity-check result for one user id through the KYC repository. The id string is
 * passed on as it is, and call itself catches nothing.
 */
package com.quavarel.erecoletas.core.domain.usecase.kyc

import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult
import com.quavarel.erecoletas.core.domain.repository.KycRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase.SimpleAsyncUseCase

/**
 * Reads the identity check's status and document data for a Silt user id.
 */
class KycAsyncUseCase(
    private val kycRepository: KycRepository
) : SimpleAsyncUseCase<StatusResult, String>() {
    override suspend fun call(params: String): StatusResult = kycRepository.getKycUserData(params)
}
