/*
 * Declares the password-checking contract and String helpers that grade one condition at a time,
 * each scanning characters for a lowercase, uppercase or digit match.
 */
package com.quavarel.erecoletas.android.presentation.password

import com.quavarel.erecoletas.android.utils.PasswordConditionState
import com.quavarel.erecoletas.android.utils.PasswordState

interface PasswordValidator {
    fun validatePassword(password: String): PasswordState
}

/**
 * Emptiness is checked first, so an empty string is Undefined whatever the predicate would say.
 */
internal fun String.validateState(predicate: (String) -> Boolean) = when {
    isEmpty() -> PasswordConditionState.Undefined
    predicate(this) -> PasswordConditionState.Valid
    else -> PasswordConditionState.Invalid
}

fun String.hasLowercase() = this.any { it.isLowerCase() }
fun String.hasUppercase() = this.any { it.isUpperCase() }
fun String.hasNumber() = this.any { it.isDigit() }
