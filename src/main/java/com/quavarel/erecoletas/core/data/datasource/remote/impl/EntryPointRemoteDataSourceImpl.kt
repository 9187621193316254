/*
 * Implements EntryPointRemoteDataSource by sending the id and JWT as LoginParams through
 * EntryPointService and awaiting the reply with awaitToResponse.
 */
package com.quavarel.erecoletas.core.data.datasource.remote.impl

import com.quavarel.erecoletas.core.data.datasource.remote.EntryPointRemoteDataSource
import com.quavarel.erecoletas.core.data.network.awaitToResponse
import com.quavarel.erecoletas.core.data.network.params.auth.LoginParams
import com.quavarel.erecoletas.core.data.network.service.EntryPointService
import com.quavarel.erecoletas.core.domain.model.LoginData

class EntryPointRemoteDataSourceImpl(private val entryPointService: EntryPointService) :
    EntryPointRemoteDataSource {

    override suspend fun login(id: Int, jwtToken: String): LoginData {
        val response = awaitToResponse {
            entryPointService.login(LoginParams(id, jwtToken))
        }
        // Only status, message and url are copied from the response into LoginData; any other
        // response fields are dropped.
        return LoginData(response.status, response.message, response.url)
    }

}
