// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit

/**
 * What to read from the history: raw points of [dataTypes], and/or [aggregates] (input type to
 * output type) bucketed every [bucketMillis], over [startMillis, endMillis).
 */
class DataReadRequest private constructor(
    internal val dataTypes: List<DataType>,
    internal val aggregates: List<Pair<DataType, DataType>>,
    internal val startMillis: Long,
    internal val endMillis: Long,
    internal val bucketMillis: Long
) {
    class Builder {
        private val dataTypes = mutableListOf<DataType>()
        private val aggregates = mutableListOf<Pair<DataType, DataType>>()
        private var startMillis = 0L
        private var endMillis = 0L
        private var bucketMillis = 0L

        fun read(dataType: DataType): Builder = apply { dataTypes.add(dataType) }

        fun aggregate(inputDataType: DataType, outputDataType: DataType): Builder =
            apply { aggregates.add(inputDataType to outputDataType) }

        fun bucketByTime(duration: Int, timeUnit: TimeUnit): Builder = apply {
            require(duration > 0) { "Invalid bucket duration: $duration" }
            bucketMillis = timeUnit.toMillis(duration.toLong())
        }

        fun setTimeRange(startTime: Long, endTime: Long, timeUnit: TimeUnit): Builder = apply {
            startMillis = timeUnit.toMillis(startTime)
            endMillis = timeUnit.toMillis(endTime)
        }

        fun build(): DataReadRequest {
            check(dataTypes.isNotEmpty() || aggregates.isNotEmpty()) { "Must request at least one data type" }
            check(startMillis in 1 until endMillis) { "Invalid time range: [$startMillis, $endMillis)" }
            check(aggregates.isEmpty() || bucketMillis > 0) { "Aggregate requests need a bucketing strategy" }
            return DataReadRequest(dataTypes.toList(), aggregates.toList(), startMillis, endMillis, bucketMillis)
        }
    }
}
