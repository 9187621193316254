// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.data

object HealthDataTypes {
    @JvmField val TYPE_BODY_TEMPERATURE = DataType(
        "com.google.body.temperature", "body_temperature", false, HealthFields.FIELD_BODY_TEMPERATURE
    )
    @JvmField val TYPE_BLOOD_PRESSURE = DataType(
        "com.google.blood_pressure", "blood_pressure", false,
        HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC, HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC
    )
    @JvmField val TYPE_OXYGEN_SATURATION = DataType(
        "com.google.oxygen_saturation", "oxygen_saturation", false, HealthFields.FIELD_OXYGEN_SATURATION
    )
    @JvmField val TYPE_BLOOD_GLUCOSE = DataType(
        "com.google.blood_glucose", "blood_glucose", false, HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL
    )
}
