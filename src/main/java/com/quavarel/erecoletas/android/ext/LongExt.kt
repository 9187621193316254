/*
 * Converts between milliseconds and seconds with TimeUnit; toSeconds truncates, so 1999 ms gives
 * 1.
 */
package com.quavarel.erecoletas.android.ext

import java.util.concurrent.TimeUnit

fun Long.toSeconds() : Long {
    return TimeUnit.MILLISECONDS.toSeconds(this)
}
fun Long.toMilliseconds() : Long {
    return TimeUnit.SECONDS.toMillis(this)
}
