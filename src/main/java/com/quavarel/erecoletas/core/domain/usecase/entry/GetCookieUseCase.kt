package com.quavarel.erecoletas.core.domain.usecase.entry

import com.quavarel.erecoletas.core.domain.exception.NotFoundException
import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase.SimpleAsyncUseCase

/**
 * Use case for reading a stored cookie by its name.
 */
class GetCookieUseCase(
    private val authDataRepository: AuthDataRepository
) : SimpleAsyncUseCase<String, GetCookieUseCase.Params>() {

    /**
     * The result must be a non-null String to match the base class, so a missing cookie fails with
     * NotFoundException.
     */
    override suspend fun call(params: Params) =
        authDataRepository.getCookie(params.cookieName) ?: throw NotFoundException()

    data class Params(val cookieName: String)
}
