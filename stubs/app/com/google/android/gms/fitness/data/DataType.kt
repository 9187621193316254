// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.data

/**
 * A kind of recorded data and its fields.
 *
 * [scopeCategory] names the Fitness OAuth scope that reading or writing it needs
 * (https://www.googleapis.com/auth/fitness.<category>.read|write). [cumulative] types (deltas and
 * durations) are summed when aggregated into a bucket; the others (rates, instant values) are
 * averaged.
 */
class DataType internal constructor(
    val name: String,
    internal val scopeCategory: String,
    internal val cumulative: Boolean,
    vararg fields: Field
) {
    val fields: List<Field> = fields.toList()

    override fun toString(): String = "DataType{$name$fields}"

    companion object {
        @JvmField val TYPE_STEP_COUNT_DELTA =
            DataType("com.google.step_count.delta", "activity", true, Field.FIELD_STEPS)
        @JvmField val TYPE_STEP_COUNT_CADENCE =
            DataType("com.google.step_count.cadence", "activity", false, Field.FIELD_RPM)
        @JvmField val TYPE_MOVE_MINUTES =
            DataType("com.google.active_minutes", "activity", true, Field.FIELD_DURATION)
        @JvmField val TYPE_CALORIES_EXPENDED =
            DataType("com.google.calories.expended", "activity", true, Field.FIELD_CALORIES)
        @JvmField val TYPE_DISTANCE_DELTA =
            DataType("com.google.distance.delta", "location", true, Field.FIELD_DISTANCE)
        @JvmField val TYPE_BASAL_METABOLIC_RATE =
            DataType("com.google.calories.bmr", "body", false, Field.FIELD_CALORIES)
        @JvmField val TYPE_BODY_FAT_PERCENTAGE =
            DataType("com.google.body.fat.percentage", "body", false, Field.FIELD_PERCENTAGE)
        @JvmField val TYPE_HEIGHT = DataType("com.google.height", "body", false, Field.FIELD_HEIGHT)
        @JvmField val TYPE_WEIGHT = DataType("com.google.weight", "body", false, Field.FIELD_WEIGHT)
        @JvmField val TYPE_HEART_RATE_BPM =
            DataType("com.google.heart_rate.bpm", "heart_rate", false, Field.FIELD_BPM)

        // The aggregate of a delta type is the same type, summed over the bucket.
        @JvmField val AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA
        @JvmField val AGGREGATE_MOVE_MINUTES = TYPE_MOVE_MINUTES
        @JvmField val AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED
        @JvmField val AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA
        @JvmField val AGGREGATE_BASAL_METABOLIC_RATE_SUMMARY = DataType(
            "com.google.calories.bmr.summary", "body", false,
            Field.FIELD_AVERAGE, Field.FIELD_MAX, Field.FIELD_MIN
        )
    }
}
