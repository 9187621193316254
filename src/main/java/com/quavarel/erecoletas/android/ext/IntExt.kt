/*
 * Pads to two digits for date strings; toCorrectMonth first shifts a zero-based month (0 gives
 * "01"), and toCorrectDay only pads (7 gives "07").
 */
package com.quavarel.erecoletas.android.ext

fun Int.toCorrectMonth(): String {
    return if ((this + 1) < 10)
        "0${this + 1}"
    else
        "${this + 1}"
}

fun Int.toCorrectDay(): String {
    return if (this < 10)
        "0${this}"
    else
        "$this"
}
