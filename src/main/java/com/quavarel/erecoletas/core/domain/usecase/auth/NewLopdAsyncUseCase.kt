/*
 * Requests an Lopd result for the nhc string, which is passed unchanged as params. A repository
 * exception comes back from execute as a Failure.
 */
package com.quavarel.erecoletas.core.domain.usecase.auth

import com.quavarel.erecoletas.core.domain.model.LopdResult
import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase

class NewLopdAsyncUseCase(
    private val authDataRepository: AuthDataRepository
) : BaseAsyncUseCase.SimpleAsyncUseCase<LopdResult, String>() {

    override suspend fun call(params: String): LopdResult {
        return authDataRepository.newLopd(params)
    }

}
