/*
 * Per-rule results for a password, one PasswordConditionState each; a fresh instance reports every
 * rule as Undefined until it is set.
 */
package com.quavarel.erecoletas.android.utils

data class PasswordState(
    val isLongEnough: PasswordConditionState = PasswordConditionState.Undefined,
    val hasUppercaseLetter: PasswordConditionState = PasswordConditionState.Undefined,
    val hasLowercaseLetter: PasswordConditionState = PasswordConditionState.Undefined,
    val hasNumber: PasswordConditionState = PasswordConditionState.Undefined
)
