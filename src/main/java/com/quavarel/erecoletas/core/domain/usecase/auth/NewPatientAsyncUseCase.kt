/*
 * Registers a new patient from the NewPatientData wrapped in Params and returns the repository's
 * NewPatientResult. Apart from cancellation, execute reports a thrown exception as a Failure
 * instead of rethrowing it.
 */
package com.quavarel.erecoletas.core.domain.usecase.auth

import com.quavarel.erecoletas.core.domain.model.NewPatientData
import com.quavarel.erecoletas.core.domain.model.NewPatientResult
import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase

class NewPatientAsyncUseCase(
    private val authDataRepository: AuthDataRepository
) : BaseAsyncUseCase.SimpleAsyncUseCase<NewPatientResult, NewPatientAsyncUseCase.Params>() {

    override suspend fun call(params: Params): NewPatientResult {
        return authDataRepository.newPatient(params.newPatientData)
    }

    data class Params(val newPatientData: NewPatientData)

}
