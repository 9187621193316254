/*
 * Declares a suspending lookup returning a StatusResult for a user id.
 */
package com.quavarel.erecoletas.core.domain.repository

import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult

interface KycRepository {
    suspend fun getKycUserData(userId:String): StatusResult
}
