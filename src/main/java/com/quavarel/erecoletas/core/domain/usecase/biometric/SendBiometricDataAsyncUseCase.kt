/*
 * Sends biometric data through its repository as a suspending use case, taking the data object
 * itself as the parameter instead of a Params wrapper.
 */
package com.quavarel.erecoletas.core.domain.usecase.biometric

import com.quavarel.erecoletas.core.domain.model.BiometricData
import com.quavarel.erecoletas.core.domain.repository.BiometricDataRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase.SimpleAsyncUseCase

class SendBiometricDataAsyncUseCase(private val biometricDataRepository: BiometricDataRepository) : SimpleAsyncUseCase<Unit, BiometricData>() {

    override suspend fun call(params: BiometricData) {
        // Any value returned by sendBiometricData is dropped, because the block body makes call
        // return Unit.
        biometricDataRepository.sendBiometricData(params)
    }

}
