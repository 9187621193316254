package com.quavarel.erecoletas.core.data.repository

import com.quavarel.erecoletas.core.data.datasource.remote.KycRemoteDataSource
import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult
import com.quavarel.erecoletas.core.domain.repository.KycRepository

/**
 * Implementación del repositorio de KYC.
 */
class KycRepositoryImpl(
    private val kycRemoteDataSource: KycRemoteDataSource
) : KycRepository {

    /**
     * Wrapper de la llamada al data source remoto para recuperar los datos KYC del usuario.
     */
    override suspend fun getKycUserData(userId: String): StatusResult {
        // Every call goes to the remote source; the result is not cached, and userId is passed on
        // unchanged.
        return kycRemoteDataSource.getKycUserData(userId)
    }
}
