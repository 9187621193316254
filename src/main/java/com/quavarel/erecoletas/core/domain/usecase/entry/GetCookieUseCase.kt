package com.quavarel.erecoletas.core.domain.usecase.entry

import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase.SimpleAsyncUseCase

/**
 * Use case for reading a stored cookie by its name.
 */
class GetCookieUseCase(
    private val authDataRepository: AuthDataRepository
) : SimpleAsyncUseCase<String, GetCookieUseCase.Params>() {

    /**
     * The inferred type must be a non-null String to match the base class, so a missing cookie
     * cannot come back as null.
     */
    override suspend fun call(params: Params) = authDataRepository.getCookie(params.cookieName)

    data class Params(val cookieName: String)
}
