/*
 * Wraps a single nhc value, which Moshi writes under the key nhc.
 */
package com.quavarel.erecoletas.core.data.network.params.auth

import com.squareup.moshi.Json

data class LopdParams(
    @Json(name = "nhc")
    val nhc: String
)
