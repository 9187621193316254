/*
 * The activity readings of the biometric data: four series as lists and two single readings. Every
 * field is var, so a holder can replace any of them.
 */
package com.quavarel.erecoletas.core.domain.model

data class Activity(
    var moveMinutes: List<BiometricItemData>,
    var vo2Max: BiometricItemData,
    var steps: List<BiometricItemData>,
    var endpointersRate: BiometricItemData,
    var activeCalories: List<BiometricItemData>,
    var distance: List<BiometricItemData>
)
