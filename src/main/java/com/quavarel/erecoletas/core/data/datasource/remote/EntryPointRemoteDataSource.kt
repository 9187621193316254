/*
 * Declares one suspending login call that takes an id and JWT and returns LoginData.
 */
package com.quavarel.erecoletas.core.data.datasource.remote

import com.quavarel.erecoletas.core.domain.model.LoginData

interface EntryPointRemoteDataSource {
    suspend fun login(id: Int, jwtToken: String): LoginData
}
