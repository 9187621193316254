// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness.data

/** The value of one field of a [DataPoint]: an Int, a Float, or unset (null). */
class Value internal constructor(private val raw: Any?) {

    fun asInt(): Int = raw as? Int ?: throw IllegalStateException("Value is not in int format: $this")

    fun asFloat(): Float = raw as? Float ?: throw IllegalStateException("Value is not in float format: $this")

    fun asString(): String = raw as? String ?: throw IllegalStateException("Value is not in string format: $this")

    internal fun toDoubleOrNull(): Double? = (raw as? Number)?.toDouble()

    override fun toString(): String = raw?.toString() ?: "unset"
}
