/*
 * Holds systolic and diastolic readings as two separate, reassignable lists of timestamped items.
 */
package com.quavarel.erecoletas.core.domain.model

data class BloodPressure(
    var systolic: List<BiometricItemData>,
    var diastolic: List<BiometricItemData>
)
