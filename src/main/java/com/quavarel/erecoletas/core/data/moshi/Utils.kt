/*
 * Builds a Moshi instance that uses reflection to serialize Kotlin classes.
 */
package com.quavarel.erecoletas.core.data.moshi

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

fun createMoshiInstance(): Moshi =
    Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
