// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

/** One recorded reading: a [dataType], its time interval, and its field values. */
class DataPoint internal constructor(
    val dataType: DataType,
    private val startMillis: Long,
    private val endMillis: Long,
    private val values: Map<Field, Value>
) {
    fun getStartTime(timeUnit: TimeUnit): Long = timeUnit.convert(startMillis, TimeUnit.MILLISECONDS)

    fun getEndTime(timeUnit: TimeUnit): Long = timeUnit.convert(endMillis, TimeUnit.MILLISECONDS)

    /** The value of [field], unset if the point has none; [field] must belong to [dataType]. */
    fun getValue(field: Field): Value {
        require(field in dataType.fields) { "$field is not a field of ${dataType.name}" }
        return values[field] ?: Value(null)
    }

    override fun toString(): String = "DataPoint{${dataType.name} $values @[$startMillis, $endMillis]}"
}
