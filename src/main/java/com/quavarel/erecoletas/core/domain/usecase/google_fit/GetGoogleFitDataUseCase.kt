/*
 * Gives the stored Google Fit configuration and never null: an absent one becomes
 * GoogleFitConfig(0).
 */
package com.quavarel.erecoletas.core.domain.usecase.google_fit

import com.quavarel.erecoletas.core.domain.model.GoogleFitConfig
import com.quavarel.erecoletas.core.domain.repository.GoogleFitRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseUseCase

/**
 * Reads the last Google Fit sync; 0 when there has been none.
 */
class GetGoogleFitDataUseCase(
    private val googleFitRepository: GoogleFitRepository
) : BaseUseCase<GoogleFitConfig, Unit>() {
    /**
     * run does not suspend, so the repository read happens on the calling thread.
     */
    override fun run(params: Unit): GoogleFitConfig =
        googleFitRepository.getGoogleFitConfig() ?: GoogleFitConfig(0)
}
