/*
 * Patient login goes straight to the remote data source, with no caching or local storage in this
 * repository.
 */
package com.quavarel.erecoletas.core.data.repository

import com.quavarel.erecoletas.core.data.datasource.remote.EntryPointRemoteDataSource
import com.quavarel.erecoletas.core.domain.model.LoginData
import com.quavarel.erecoletas.core.domain.repository.EntryPointRepository

class EntryPointRepositoryImpl(private val entryPointRemoteDataSource: EntryPointRemoteDataSource
) : EntryPointRepository {

    /**
     * Login del paciente.
     */
    override suspend fun login(
        id: Int,
        jwtToken: String
    ): LoginData {
         // The id and token are passed on unchanged, and the remote result is returned as is.
         return entryPointRemoteDataSource.login(id, jwtToken)
    }
}
