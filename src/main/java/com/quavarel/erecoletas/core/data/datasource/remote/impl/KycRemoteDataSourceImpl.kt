/*
 * Fetches a user's status from KycService and maps it to the domain StatusResult.
 */
package com.quavarel.erecoletas.core.data.datasource.remote.impl

import com.quavarel.erecoletas.core.data.datasource.remote.KycRemoteDataSource
import com.quavarel.erecoletas.core.data.network.awaitToResponse
import com.quavarel.erecoletas.core.data.network.service.KycService
import com.quavarel.erecoletas.core.domain.exception.NotFoundException
import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult

class KycRemoteDataSourceImpl(
    private val kycService: KycService
) : KycRemoteDataSource {

    override suspend fun getKycUserData(userId: String): StatusResult {
        // When toModel yields null, a NotFoundException is thrown, so callers get either a status
        // or an exception, never null.
        return awaitToResponse {
            kycService.getUserStatus(userId)
        }.toModel() ?: throw NotFoundException()
    }
}
