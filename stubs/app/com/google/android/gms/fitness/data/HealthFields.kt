// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.data

object HealthFields {
    @JvmField val FIELD_BODY_TEMPERATURE = Field("body_temperature", Field.FORMAT_FLOAT)
    @JvmField val FIELD_BLOOD_PRESSURE_SYSTOLIC = Field("blood_pressure_systolic", Field.FORMAT_FLOAT)
    @JvmField val FIELD_BLOOD_PRESSURE_DIASTOLIC = Field("blood_pressure_diastolic", Field.FORMAT_FLOAT)
    @JvmField val FIELD_OXYGEN_SATURATION = Field("oxygen_saturation", Field.FORMAT_FLOAT)
    @JvmField val FIELD_BLOOD_GLUCOSE_LEVEL = Field("blood_glucose_level", Field.FORMAT_FLOAT)
}
