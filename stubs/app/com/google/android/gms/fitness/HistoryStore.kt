// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Value
import java.util.concurrent.TimeUnit

/**
 * Stand-in only (no such class in the real SDK): the device's recorded fitness history, which
 * [HistoryClient.readData] answers from. A run or a test fills it with [insert] and empties it
 * with [clear]; it lives as long as the process (or Robolectric sandbox).
 */
object HistoryStore {

    private val points = mutableListOf<DataPoint>()

    /**
     * Records a point of [dataType] over [startTime, endTime] (in [timeUnit]); an instant reading
     * has startTime == endTime. Each value must be for a field of [dataType]: a whole number
     * (Int, Long, Short or Byte) for an int field, any number for a float field.
     */
    @JvmStatic
    fun insert(
        dataType: DataType,
        startTime: Long,
        endTime: Long,
        timeUnit: TimeUnit,
        vararg values: Pair<Field, Number>
    ): DataPoint {
        require(startTime <= endTime) { "startTime $startTime is after endTime $endTime" }
        val fieldValues = values.associate { (field, number) ->
            require(field in dataType.fields) { "$field is not a field of ${dataType.name}" }
            val value = if (field.format == Field.FORMAT_INT32) {
                require(number is Int || number is Long || number is Short || number is Byte) {
                    "$field needs a whole number, got $number"
                }
                number.toInt()
            } else {
                number.toFloat()
            }
            field to Value(value)
        }
        val point = DataPoint(dataType, timeUnit.toMillis(startTime), timeUnit.toMillis(endTime), fieldValues)
        synchronized(points) { points.add(point) }
        return point
    }

    @JvmStatic
    fun clear() {
        synchronized(points) { points.clear() }
    }

    /** Points of [dataType] whose start time is in [startMillis, endMillis), oldest first. */
    internal fun pointsOf(dataType: DataType, startMillis: Long, endMillis: Long): List<DataPoint> =
        synchronized(points) {
            points.filter {
                it.dataType == dataType && it.getStartTime(TimeUnit.MILLISECONDS) in startMillis until endMillis
            }
        }.sortedBy { it.getStartTime(TimeUnit.MILLISECONDS) }
}
