// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Value
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/** Reads the recorded history kept in [HistoryStore]. */
class HistoryClient internal constructor() {

    /**
     * Raw reads return the stored points of each type in the request's range. Aggregate reads
     * return one bucket per bucket duration from the range's start (the last one cut at its end),
     * each with one data set per output type: empty when the input type has no point in that
     * bucket, otherwise one point spanning the bucket whose values are the points' sum (cumulative
     * types) or average (other types), or their average/max/min for a summary output type.
     */
    fun readData(request: DataReadRequest): Task<DataReadResponse> {
        // Reads come from the in-process HistoryStore, not from the account's Google Fit history
        // as in the real client.
        val dataSets = request.dataTypes.map {
            DataSet(it, HistoryStore.pointsOf(it, request.startMillis, request.endMillis))
        }
        val buckets = mutableListOf<Bucket>()
        if (request.aggregates.isNotEmpty()) {
            var bucketStart = request.startMillis
            while (bucketStart < request.endMillis) {
                val bucketEnd = minOf(bucketStart + request.bucketMillis, request.endMillis)
                val bucketSets = request.aggregates.map { (input, output) ->
                    val inBucket = HistoryStore.pointsOf(input, bucketStart, bucketEnd)
                    DataSet(output, listOfNotNull(aggregate(input, output, inBucket, bucketStart, bucketEnd)))
                }
                buckets.add(Bucket(bucketStart, bucketEnd, bucketSets))
                bucketStart = bucketEnd
            }
        }
        // The task here is already complete when it is returned, whereas the real client's task
        // completes later, once the read has finished.
        return Tasks.forResult(DataReadResponse(dataSets, buckets))
    }

    private fun aggregate(
        input: DataType,
        output: DataType,
        points: List<DataPoint>,
        startMillis: Long,
        endMillis: Long
    ): DataPoint? {
        if (points.isEmpty()) return null
        val values = mutableMapOf<Field, Value>()
        for (field in output.fields) {
            val source = if (field in input.fields) field else input.fields.first()
            val numbers = points.mapNotNull { it.getValue(source).toDoubleOrNull() }
            if (numbers.isEmpty()) continue
            val result = when {
                field in input.fields -> if (input.cumulative) numbers.sum() else numbers.average()
                field == Field.FIELD_AVERAGE -> numbers.average()
                field == Field.FIELD_MAX -> numbers.maxOrNull()!!
                field == Field.FIELD_MIN -> numbers.minOrNull()!!
                else -> continue
            }
            values[field] = Value(if (field.format == Field.FORMAT_INT32) result.roundToInt() else result.toFloat())
        }
        if (values.isEmpty()) return null
        return DataPoint(output, startMillis, endMillis, values)
    }
}
