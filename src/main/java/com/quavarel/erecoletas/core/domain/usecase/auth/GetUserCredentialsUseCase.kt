/*
 * Wraps the repository's credential read as a use case with Unit params. A throwing read comes
 * back from execute as a Failure.
 */
package com.quavarel.erecoletas.core.domain.usecase.auth

import com.quavarel.erecoletas.core.domain.model.Credentials
import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase

class GetUserCredentialsUseCase(
    private val authDataRepository: AuthDataRepository
) : BaseAsyncUseCase.SimpleAsyncUseCase<Credentials, Unit>() {
    override suspend fun call(params: Unit): Credentials {
        return authDataRepository.getCredentials()
    }
}
