/*
 * Builds the Google Fit FitnessOptions used for health data access: one combined set that grants
 * read access to fourteen data types, plus one single-type set for each of those types so that
 * permissions can be checked one at a time. Every getter builds a new FitnessOptions on each
 * access, so nothing is cached or shared between calls. GoogleHealthAccount uses the combined set
 * to resolve the account and request consent, and uses the single-type sets to test each grant
 * separately.
 */
package com.quavarel.erecoletas.android.googleFit

import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes

class FitnessOptionsDatabase {

    /**
     * A type added here gets no single-type property or per-type check unless one is also added
     * below and in GoogleHealthAccount.
     */
    val all : FitnessOptions
        get() = FitnessOptions.builder()
            .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
            .addDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE, FitnessOptions.ACCESS_READ)
            .addDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE, FitnessOptions.ACCESS_READ)
            .addDataType(HealthDataTypes.TYPE_OXYGEN_SATURATION, FitnessOptions.ACCESS_READ)
            .addDataType(HealthDataTypes.TYPE_BLOOD_GLUCOSE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_STEP_COUNT_CADENCE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, FitnessOptions.ACCESS_READ)
            .build()

    /**
     * Single-type sets like this one are what the per-type checks pass to
     * GoogleSignIn.hasPermissions.
     */
    val bodyFatPercentage : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_BODY_FAT_PERCENTAGE)

    val height : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_HEIGHT)

    val weight : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_WEIGHT)

    val stepCountDelta : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_STEP_COUNT_DELTA)

    val caloriesExpended : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_CALORIES_EXPENDED)

    val heartRateBeatsPerMinute : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_HEART_RATE_BPM)

    val bodyTemperature : FitnessOptions
        get() = getFitnessOption(HealthDataTypes.TYPE_BODY_TEMPERATURE)

    val bloodPressure : FitnessOptions
        get() = getFitnessOption(HealthDataTypes.TYPE_BLOOD_PRESSURE)

    val oxygenSaturation : FitnessOptions
        get() = getFitnessOption(HealthDataTypes.TYPE_OXYGEN_SATURATION)

    val bloodGlucose : FitnessOptions
        get() = getFitnessOption(HealthDataTypes.TYPE_BLOOD_GLUCOSE)

    val stepCountCadence : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_STEP_COUNT_CADENCE)

    val typeMoveMinutes : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_MOVE_MINUTES)

    val distanceDelta : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_DISTANCE_DELTA)

    val basalMetabolicRate : FitnessOptions
        get() = getFitnessOption(DataType.TYPE_BASAL_METABOLIC_RATE)

    /**
     * addDataType without an access argument defaults to read access, which matches the
     * ACCESS_READ entries in all, so each per-type check asks about the same access that the
     * combined set requests.
     */
    private fun getFitnessOption(dataType: DataType) : FitnessOptions {
        return FitnessOptions.builder()
            .addDataType(dataType)
            .build()
    }
}
