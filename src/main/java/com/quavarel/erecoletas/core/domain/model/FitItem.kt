/*
 * Describes one reading by a type string, an untyped value, a unit and a reassignable Long date.
 */
package com.quavarel.erecoletas.core.domain.model

data class FitItem(
    val type: String,
    val value: Any,
    var date: Long,
    val unit: String
)
