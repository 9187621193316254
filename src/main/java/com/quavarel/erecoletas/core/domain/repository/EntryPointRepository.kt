package com.quavarel.erecoletas.core.domain.repository

import com.quavarel.erecoletas.core.domain.model.LoginData

/**
 * Repository inteface for Entry Point operations.
 */
interface EntryPointRepository {

    /**
     * Performs login with the provided credentials.
     */
    suspend fun login(id: Int, jwtToken: String): LoginData
}
