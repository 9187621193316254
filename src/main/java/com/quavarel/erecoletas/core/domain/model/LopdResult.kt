/*
 * Wraps one non-null status string, which is the whole result.
 */
package com.quavarel.erecoletas.core.domain.model

data class LopdResult(
    val status: String
)
