/*
 * Declares one suspending lookup of a user's KYC status by string id.
 */
package com.quavarel.erecoletas.core.data.datasource.remote

import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult

interface KycRemoteDataSource {
    suspend fun getKycUserData(userId: String): StatusResult
}
