// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.data

/** The points of one [dataType] returned by a read. */
class DataSet internal constructor(val dataType: DataType, val dataPoints: List<DataPoint>) {

    val isEmpty: Boolean
        get() = dataPoints.isEmpty()
}
