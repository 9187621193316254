// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

/** One time slice of an aggregate read, holding one data set per aggregated output type. */
class Bucket internal constructor(
    private val startMillis: Long,
    private val endMillis: Long,
    val dataSets: List<DataSet>
) {
    fun getStartTime(timeUnit: TimeUnit): Long = timeUnit.convert(startMillis, TimeUnit.MILLISECONDS)

    fun getEndTime(timeUnit: TimeUnit): Long = timeUnit.convert(endMillis, TimeUnit.MILLISECONDS)

    /** The data set of [dataType] in this bucket, or null if that type was not aggregated. */
    fun getDataSet(dataType: DataType): DataSet? = dataSets.firstOrNull { it.dataType == dataType }
}
