/*
 * Bundles mutable vital-sign readings: a BiometricItemData list per measure, except blood pressure
 * as one BloodPressure value.
 */
package com.quavarel.erecoletas.core.domain.model

data class VitalSigns(
    var oxygenSaturation: List<BiometricItemData>,
    var heartRate: List<BiometricItemData>,
    var bloodPressure: BloodPressure,
    var bloodGlucose: List<BiometricItemData>,
    var bodyTemperature: List<BiometricItemData>
)
