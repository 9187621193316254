/*
 * Wraps a single immutable Long, lastSync, and holds no other setting.
 */
package com.quavarel.erecoletas.core.domain.model

data class GoogleFitConfig(
    val lastSync: Long
)
