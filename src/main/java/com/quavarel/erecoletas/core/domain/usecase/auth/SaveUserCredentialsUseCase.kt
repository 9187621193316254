/*
 * Persists credentials through the authentication data repository as a suspending use case behind
 * the SimpleAsyncUseCase interface.
 */
package com.quavarel.erecoletas.core.domain.usecase.auth

import com.quavarel.erecoletas.core.domain.model.Credentials
import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase.SimpleAsyncUseCase

class SaveUserCredentialsUseCase(
    private val authDataRepository: AuthDataRepository
) : SimpleAsyncUseCase<Unit, SaveUserCredentialsUseCase.Params>() {

    /**
     * The expression body's type comes from saveCredentials and must fit the Unit result declared
     * on the class.
     */
    override suspend fun call(params: Params) = authDataRepository.saveCredentials(params.credentials)

    data class Params(val credentials: Credentials)
}
