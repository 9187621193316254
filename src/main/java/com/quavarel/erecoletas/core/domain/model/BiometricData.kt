/*
 * Groups the body, vital-sign and activity readings into one biometric record.
 */
package com.quavarel.erecoletas.core.domain.model

data class BiometricData(
    val body: Body,
    val vitalSigns: VitalSigns,
    val activity: Activity
)
