@file:JvmName("UIResultKt")

package com.quavarel.erecoletas.android.presentation

import com.quavarel.erecoletas.core.domain.model.UseCaseResult

/**
 * Extension form of UIResult.fromResult, so the same mapping rules apply.
 */
fun <T> UseCaseResult<T>.toUIResult(): UIResult<T> = UIResult.fromResult(this)
