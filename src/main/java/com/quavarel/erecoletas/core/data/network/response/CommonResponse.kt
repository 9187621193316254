package com.quavarel.erecoletas.core.data.network.response

import com.squareup.moshi.JsonClass

/* Generic response from services, with its payload in a body */
@JsonClass(generateAdapter = true)
data class CommonResponse<T>(
    val body: T
)
