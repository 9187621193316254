/*
 * Pairs one biometric value of any type with a Long timestamp.
 */
package com.quavarel.erecoletas.core.domain.model

data class BiometricItemData(
    val data: Any,
    val timeStamp: Long
)
