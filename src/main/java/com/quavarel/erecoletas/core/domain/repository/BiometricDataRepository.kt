/*
 * Declares a suspending operation that sends BiometricData and returns nothing.
 */
package com.quavarel.erecoletas.core.domain.repository

import com.quavarel.erecoletas.core.domain.model.BiometricData

interface BiometricDataRepository {
    suspend fun sendBiometricData(data: BiometricData)
}
