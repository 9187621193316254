// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.data

/** One named value of a [DataType], stored as an int or a float. */
class Field internal constructor(val name: String, val format: Int) {

    override fun toString(): String = name

    companion object {
        const val FORMAT_INT32 = 1
        const val FORMAT_FLOAT = 2

        @JvmField val FIELD_STEPS = Field("steps", FORMAT_INT32)
        @JvmField val FIELD_DURATION = Field("duration", FORMAT_INT32)
        @JvmField val FIELD_DISTANCE = Field("distance", FORMAT_FLOAT)
        @JvmField val FIELD_CALORIES = Field("calories", FORMAT_FLOAT)
        @JvmField val FIELD_PERCENTAGE = Field("percentage", FORMAT_FLOAT)
        @JvmField val FIELD_HEIGHT = Field("height", FORMAT_FLOAT)
        @JvmField val FIELD_WEIGHT = Field("weight", FORMAT_FLOAT)
        @JvmField val FIELD_BPM = Field("bpm", FORMAT_FLOAT)
        @JvmField val FIELD_RPM = Field("rpm", FORMAT_FLOAT)

        // Fields of summary aggregates such as DataType.AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY.
        @JvmField val FIELD_AVERAGE = Field("average", FORMAT_FLOAT)
        @JvmField val FIELD_MAX = Field("max", FORMAT_FLOAT)
        @JvmField val FIELD_MIN = Field("min", FORMAT_FLOAT)
    }
}
