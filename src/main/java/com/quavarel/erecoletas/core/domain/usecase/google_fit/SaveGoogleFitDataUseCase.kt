/*
 * Hands a Google Fit configuration to the repository to keep. Unlike the synchronous read beside
 * it, this call suspends.
 */
package com.quavarel.erecoletas.core.domain.usecase.google_fit

import com.quavarel.erecoletas.core.domain.model.GoogleFitConfig
import com.quavarel.erecoletas.core.domain.repository.GoogleFitRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase.SimpleAsyncUseCase

/**
 * Stores the time of the last Google Fit sync.
 */
class SaveGoogleFitDataUseCase(
    private val googleFitRepository: GoogleFitRepository
) : SimpleAsyncUseCase<Unit, SaveGoogleFitDataUseCase.Params>() {

    override suspend fun call(params: Params) = googleFitRepository.saveGoogleFitConfig(params.config)

    /**
     * Wraps the config so the use case fits the base type's single parameter.
     */
    data class Params(val config: GoogleFitConfig)
}
