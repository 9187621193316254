/*
 * One pair of strings; data-class equality compares both key and value.
 */
package com.quavarel.erecoletas.core.domain.model

data class Entry(
    val key: String,
    val value: String
)
