/*
 * Groups three reassignable lists of timestamped body readings with a single body-mass-index item.
 */
package com.quavarel.erecoletas.core.domain.model

data class Body(
    var bodyFatPercentage: List<BiometricItemData>,
    var weight: List<BiometricItemData>,
    var height: List<BiometricItemData>,
    var bodyMassIndex: BiometricItemData
)
