/*
 * Builds a PasswordState by running four checks through validateState, so an empty password leaves
 * every field Undefined, while "abcdefG1" (8 characters, G, lowercase, 1) makes all four Valid.
 */
package com.quavarel.erecoletas.android.presentation.password

import com.quavarel.erecoletas.android.utils.PasswordState

class PasswordValidatorImpl : PasswordValidator {
    override fun validatePassword(password: String) = PasswordState(
        isLongEnough = password.validateState { it.length >= 8 },
        hasUppercaseLetter = password.validateState { it.hasUppercase() },
        hasLowercaseLetter = password.validateState { it.hasLowercase() },
        hasNumber = password.validateState { it.hasNumber() }
    )
}
