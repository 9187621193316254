package com.quavarel.erecoletas.core.domain.usecase.entry

import com.quavarel.erecoletas.core.domain.model.LoginData
import com.quavarel.erecoletas.core.domain.repository.EntryPointRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase.SimpleAsyncUseCase

/**
 * Use case for logging in at the entry point with an id and a JWT token.
 */
class EntryPointAsyncUseCase(
    private val entryPointRepository: EntryPointRepository
) : SimpleAsyncUseCase<LoginData, EntryPointAsyncUseCase.Params>() {

    /**
     * The repository's LoginData is returned unchanged; id and jwtToken are forwarded in that
     * order, unchecked.
     */
    override suspend fun call(params: Params): LoginData {
        return entryPointRepository.login(params.id,params.jwtToken)
    }

    /**
     * id is an Int, so callers must convert any string identifier first.
     */
    data class Params(val id:Int, val jwtToken: String)
}
