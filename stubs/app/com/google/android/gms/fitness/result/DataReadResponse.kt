// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType

/** The result of a read: one data set per raw type read, and the buckets of aggregate reads. */
class DataReadResponse internal constructor(val dataSets: List<DataSet>, val buckets: List<Bucket>) {

    /** The data set of a type that the request read (not aggregated). */
    fun getDataSet(dataType: DataType): DataSet =
        dataSets.firstOrNull { it.dataType == dataType }
            ?: throw IllegalArgumentException("${dataType.name} was not read by this request")
}
