/*
 * Carries a status string and maps it into a LopdResult domain model.
 */
package com.quavarel.erecoletas.core.data.network.response.auth

import com.quavarel.erecoletas.core.domain.model.LopdResult

data class LopdResponse(
    val status: String
)
{
    fun toModel() = LopdResult(status)
}
